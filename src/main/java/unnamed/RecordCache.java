/*
 * Stores keyed byte entries across a fixed number of numbered backing files, appending into one
 * in-memory write buffer that belongs to the current slot. open loads the index, or resets it if
 * loading fails. It marks slots whose stored size no longer matches their file, then resumes the
 * saved slot or rotates to a free one. put appends an entry and records its slot, offset and
 * length. readInto serves entries from the write buffer, or from a read buffer holding one loaded
 * slot. flush writes the buffer, releases the file handles and saves the index. open must come
 * first, since it creates the buffers and the handle table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * RecordCaches are simplified record stores that manage their own access to
 * a fixed number of underlying records through the FileAccess class.
 */
public final class RecordCache {

    private String name;
    private int count;
    /**
     * put rotates to a new slot once the buffer holds at least this many bytes.
     */
    private int sizeLimit;
    private FileAccess store;
    private RecordIndex index;
    private Object[] handles;
    /**
     * Slot currently held in readBuffer; -1 until prefetch loads one.
     */
    private int loadedSlot = -1;
    /**
     * Slot whose contents are in writeBuffer; -1 until open picks one.
     */
    private int writeSlot = -1;
    private ExposedByteStream writeBuffer;
    private ByteReadBuffer readBuffer;
    private DataInputStream input;

    public RecordCache(String name, int count, int sizeLimit) {
        this.name = name;
        this.count = count;
        this.sizeLimit = sizeLimit;
        this.index = new RecordIndex(count);
    }

    /**
     * Called to open the record store.
     */
    public final void open(FileAccess store) throws IOException {
        this.store = store;
        if(!this.store.load(name, index)) {
            // If the saved index cannot be loaded, the index starts empty.
            deleteStale();
            index.reset();
        }
        handles = new Object[count];
        for(int i = 0; i < count; i++) {
            // Each slot the index reports as invalid is checked against its file size.
            if(!index.isValid(i)) {
                discard(i);
            }
        }
        // Both buffers take the larger of the index block size and sizeLimit.
        int size = index.blockSize;
        if(size < sizeLimit) {
            size = sizeLimit;
        }
        writeBuffer = new ExposedByteStream(size);
        readBuffer = new ByteReadBuffer(new byte[size]);
        input = new DataInputStream(readBuffer);
        // Resumes the saved current slot only if it holds between 1 and sizeLimit - 1 bytes;
        // otherwise a fresh slot is started.
        if((index.currentSlot == -1) || !loadSlot(index.currentSlot)) {
            rotate();
        }
    }

    /**
     * Loads source data from a backing slot into the buffer.
     */
    private boolean loadSlot(int slot) throws IOException {
        int size = index.sizeOf(slot);
        if(size < sizeLimit && size > 0) {
            store.readInto(recordHandle(slot), writeBuffer.getBuffer());
            writeBuffer.setCount(size);
            writeSlot = slot;
            return true;
        }
        return false;
    }

    /**
     * Appends an entry to the buffer, moving to a new slot once the buffer
     * is full. The entry's position is recorded in the index.
     */
    public final void put(String key, byte[] entityAsBytes) throws IOException {
        // The check comes before the append; e.g. with sizeLimit 4096 and 4100 bytes buffered, the
        // entry goes to offset 0 of a new slot.
        if(writeBuffer.size() >= sizeLimit) {
            rotate();
        }
        int offset = writeBuffer.size();
        writeBuffer.write(entityAsBytes);
        // The length is measured from the buffer, so the index records exactly the bytes written.
        int len = writeBuffer.size() - offset;
        index.put(key, new RecordEntry(writeSlot, offset, len));
    }

    public final void flush() throws IOException {
        // Saving writeSlot as currentSlot lets the next open resume writing into it.
        index.currentSlot = writeSlot;
        flushWriteBuffer();
        for(int i = 0; i < count; i++) {
            releaseHandle(i);
        }
        store.save(name, index);
    }

    private void flushWriteBuffer() throws IOException {
        // Does nothing before a write slot exists; otherwise writes the buffer and records its
        // size in the index.
        if(writeSlot >= 0) {
            store.writeFrom(recordHandle(writeSlot), writeBuffer.getBuffer(), writeBuffer.size());
            index.setSize(writeSlot, writeBuffer.size());
        }
    }

    /**
     * Flushes the current buffer to the store and starts a new buffer in a
     * free slot, which is marked in the index.
     */
    private void rotate() throws IOException {
        flushWriteBuffer();
        int slot = index.findFreeSlot();
        index.markSlot(slot);
        writeSlot = slot;
        writeBuffer.reset();
    }

    /**
     * Reads a persistable entry directly into its corresponding Persistable.
     */
    public final boolean readInto(String key, Persistable entry) throws IOException {
        RecordEntry idx;
        if((idx = index.find(key)) != null) {
            byte[] saved = null;
            // An entry in the unflushed write slot is read by swapping the write buffer into
            // readBuffer for this one read and restoring it afterwards; other slots are loaded
            // unless already held.
            if(idx.slot == writeSlot) {
                saved = readBuffer.getBuffer();
                readBuffer.setBuffer(writeBuffer.getBuffer());
            } else if(idx.slot != loadedSlot) {
                prefetch(idx.slot);
            }
            readBuffer.setRange(idx.offset, idx.length);
            entry.readFrom(input);
            if(saved != null) {
                readBuffer.setBuffer(saved);
            }
            return true;
        }
        // Returns false, leaving the entry untouched, when the key is not indexed.
        return false;
    }

    private void prefetch(int slot) throws IOException {
        int size = index.sizeOf(slot);
        readBuffer.setLength(size);
        store.readInto(recordHandle(slot), readBuffer.getBuffer());
        readBuffer.setRange(0, size);
        loadedSlot = slot;
    }

    private void deleteStale() {
        if(store.hasFile(name)) {
            for(int i = 0; store.hasFile(name + i); i++) {
            }
        }
    }

    private void discard(int slot) throws IOException {
        // A negative recorded size skips the slot; a size that differs from the file's is marked
        // in the index.
        int size = index.sizeOf(slot);
        if(size < 0) {
            return;
        }
        if(size != store.sizeOf(recordHandle(slot))) {
            index.markSlot(slot);
        }
    }

    private Object recordHandle(int slot) throws IOException {
        if(handles[slot] == null) {
            // Handles open on first use, with the file named by the cache name followed by the
            // slot number, and stay open until flush releases them.
            handles[slot] = store.open(name + String.valueOf(slot));
        }
        return handles[slot];
    }

    private void releaseHandle(int slot) throws IOException {
        if(handles[slot] != null) {
            store.release(handles[slot]);
            handles[slot] = null;
        }
    }

}
