/*
 * Saves and loads a Persistable object as record 1 of a named RMS record store. save serialises
 * into a reusable in-memory stream, then opens the store, creating it if needed, and adds or
 * overwrites record 1. load opens an existing store, reads record 1 into a reusable byte array and
 * deserialises from it. One spare read buffer and one spare write buffer are kept under separate
 * locks, taken for the length of a call and handed back in finally, where release is also called
 * on the store.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage implements FileAccess {

    /**
     * Separate locks let a load and a save each take or return their own cached buffer without
     * waiting on the other.
     */
    private Object readLock = new Object();
    private Object writeLock = new Object();
    private ByteReadBuffer cachedReadBuffer;
    private ExposedByteStream cachedWriteBuffer;


    /**
     * Removes the cached stream under the lock so two concurrent saves never share it. A new
     * 4096-byte stream is made when none is cached, and a reused one is reset to empty.
     */
    private ExposedByteStream takeWriteBuffer() {
        ExposedByteStream buffer = null;

        synchronized (this.writeLock) {
            buffer = this.cachedWriteBuffer;
            this.cachedWriteBuffer = null;
        }

        if (buffer == null) {
            buffer = new ExposedByteStream(4096);
        } else {
            buffer.reset();
        }

        return buffer;
    }


    private ByteReadBuffer takeReadBuffer(int size) {
        ByteReadBuffer buffer = null;

        synchronized (this.readLock) {
            // The cached buffer is taken only if it is large enough, but the slot is emptied
            // either way, so a too-small buffer is dropped; e.g. cached 100 bytes and a request
            // for 300 give a new 300-byte array.
            if (this.cachedReadBuffer != null && this.cachedReadBuffer.getBuffer().length >= size) {
                buffer = this.cachedReadBuffer;
            }

            this.cachedReadBuffer = null;
        }

        if (buffer == null) {
            buffer = new ByteReadBuffer(new byte[size]);
        }

        return buffer;
    }


    private void returnWriteBuffer(ExposedByteStream buffer) {
        synchronized (this.writeLock) {
            // Keeps whichever of the returned and the cached buffer is larger, so the cached
            // capacity only grows.
            if (this.cachedWriteBuffer == null || this.cachedWriteBuffer.getBuffer().length < buffer.getBuffer().length) {
                this.cachedWriteBuffer = buffer;
            }
        }
    }


    private void returnReadBuffer(ByteReadBuffer buffer) {
        synchronized (this.readLock) {
            if (this.cachedReadBuffer == null || this.cachedReadBuffer.getBuffer().length < buffer.getBuffer().length) {
                this.cachedReadBuffer = buffer;
            }
        }
    }


    public final boolean deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
            return true;
        } catch (RecordStoreException e) {
            return false;
        }
    }


    public final boolean load(String storeName, Persistable target) {
        Object store = null;
        ByteReadBuffer buffer = null;
        boolean success = false;

        try {
            // With create false, a missing store makes RecordStore throw, which becomes an
            // IOException, so load returns false and creates no store.
            store = openRecordStore(storeName, false);
            int recordSize = sizeOf(store);
            buffer = this.takeReadBuffer(recordSize);
            int bytesRead = readInto(store, buffer.getBuffer());
            // The range is limited to the bytes actually copied, since a reused array can be
            // longer than the record.
            buffer.setRange(0, bytesRead);
            DataInputStream dataStream = new DataInputStream(buffer);
            // Only IOException is caught; any other exception from readFrom propagates after the
            // finally block has returned the buffer and released the store.
            target.readFrom(dataStream);
            success = true;
        } catch (IOException ex) {
            // Swallow
        } finally {
            if (buffer != null) {
                this.returnReadBuffer(buffer);
            }

            release(store);
        }

        return success;
    }


    public final boolean save(String storeName, Persistable source) {
        Object store = null;
        ExposedByteStream buffer = null;
        boolean success = false;

        try {
            buffer = this.takeWriteBuffer();
            DataOutputStream dataStream = new DataOutputStream(buffer);
            source.writeTo(dataStream);
            store = open(storeName);
            // Passes size() because the exposed array can be longer than the data written into it.
            writeFrom(store, buffer.getBuffer(), buffer.size());
            success = true;
        } catch (IOException e) {
        } finally {
            if (buffer != null) {
                this.returnWriteBuffer(buffer);
            }

            release(store);
        }

        return success;
    }

    public final Object open(String storeName) throws IOException {
        return openRecordStore(storeName, true);
    }

    private static Object openRecordStore(String storeName, boolean create) throws IOException {
        try {
            return RecordStore.openRecordStore(storeName, create);
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }

    public final int readInto(Object store, byte[] buffer) throws IOException {
        try {
            RecordStore recordStore = (RecordStore)store;
            return recordStore.getRecord(1, buffer, 0);
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }

    public final void writeFrom(Object store, byte[] data, int length) throws IOException {
        RecordStore recordStore = (RecordStore)store;

        try {
            // A next ID of 1 means no record has ever been added, so record 1 is created;
            // otherwise it is overwritten in place.
            if (recordStore.getNextRecordID() == 1) {
                recordStore.addRecord(data, 0, length);
            } else {
                recordStore.setRecord(1, data, 0, length);
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }


    /**
     * A store that holds no record yet has size 0.
     */
    public final int sizeOf(Object store) throws IOException {
        try {
            // Checked first, since RMS throws when asked the size of a record that does not exist.
            if (((RecordStore) store).getNumRecords() == 0) {
                return 0;
            }
            return ((RecordStore)store).getRecordSize(1);
        } catch (RecordStoreException ex) {
            throw new IOException(ex.toString());
        }
    }


    /**
     * Accepts null so finally blocks can call it when opening failed; close errors are ignored.
     */
    public final void release(Object store) {
        if (store != null) {
            RecordStore recordStore = (RecordStore)store;

            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }

    }

    public final boolean hasFile(String storeName) {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when the MIDlet suite owns no stores, hence the null test
        // in the loop condition.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(storeName)) {
                return true;
            }
        }
        return false;
    }

}
