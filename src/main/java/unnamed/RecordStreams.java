package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One reusable buffer for writing and reading records. The returned streams are shared, so each
 * call overwrites the data of the previous one.
 */
public final class RecordStreams {

    private ExposedByteStream buffer;

    private DataOutputStream dataOut;

    private ByteReadBuffer byteInput;

    private DataInputStream dataIn;

    public RecordStreams(int size) {
        this.buffer = new ExposedByteStream(size);
        this.dataOut = new DataOutputStream(this.buffer);
        // The reader wraps the write buffer's own array.
        this.byteInput = new ByteReadBuffer(getBytes());
        this.dataIn = new DataInputStream(this.byteInput);
    }

    public final DataOutputStream beginWrite() {
        this.buffer.reset();
        return this.dataOut;
    }

    public final byte[] getBytes() {
        return this.buffer.getBuffer();
    }

    /**
     * Grows the buffer to fit the record, rewinds both streams, copies the record in, and limits
     * reading to the record's size.
     */
    public final DataInputStream readRecord(RecordStore r, int key) throws RecordStoreException, IOException {
        ensureCapacity(r.getRecordSize(key));
        this.byteInput.reset();
        this.dataIn.reset();
        r.getRecord(key, getBytes(), 0);
        this.byteInput.setLength(r.getRecordSize(key));
        return this.dataIn;
    }

    public final void writeRecord(RecordStore r, int key) throws RecordStoreException {
        // Writes only the bytes written since beginWrite.
        r.setRecord(key, getBytes(), 0, this.buffer.size());
    }

    public final void saveRecord(RecordStore r, int key) throws RecordStoreException {
        // A key equal to the next record ID does not exist yet, so it is added. The new ID is
        // discarded.
        if (r.getNextRecordID() == key) {
            addRecord(r);
        } else {
            writeRecord(r, key);
        }
    }

    public final int addRecord(RecordStore r) throws RecordStoreException {
        return r.addRecord(getBytes(), 0, this.buffer.size());
    }

    public final int size() {
        return this.buffer.size();
    }

    private void ensureCapacity(int minNeeded) {
        byte[] bArray = getBytes();
        if (bArray.length < minNeeded) {
            this.buffer.setBuffer(null);
            this.byteInput = null;
            this.dataIn = null;
            // Grows by a third: 300 needed gives 400. Earlier buffer contents are not kept.
            int newSize = (minNeeded * 4) / 3;
            byte[] newBuffer = new byte[newSize];
            this.byteInput = new ByteReadBuffer(newBuffer);
            this.dataIn = new DataInputStream(this.byteInput);
            this.buffer.setBuffer(newBuffer);
        } else if (getBytes() != this.byteInput.array()) {
            this.byteInput = new ByteReadBuffer(getBytes());
            this.dataIn = new DataInputStream(this.byteInput);
        }
    }
}
