/*
 * One reusable byte array for RecordStore I/O. Writes go through dataOut into the buffer and are
 * then added as a new record or replace one. Reads copy a record into the same array and expose it
 * through dataIn. Because both sides share the array, a read overwrites the start of any output
 * not yet stored.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStreams {

    private ExposedByteStream buffer;

    private DataOutputStream dataOut;

    private ByteReadBuffer byteInput;

    private DataInputStream dataIn;

    public RecordStreams(int size) {
        this.buffer = new ExposedByteStream(size);
        this.dataOut = new DataOutputStream(this.buffer);
        this.byteInput = new ByteReadBuffer(getBuffer());
        this.dataIn = new DataInputStream(this.byteInput);
    }

    public final DataOutputStream openOutput() {
        // Sets the count back to zero, so writing starts at the front of the array.
        this.buffer.reset();
        return this.dataOut;
    }

    public final byte[] getBuffer() {
        return this.buffer.getBuffer();
    }

    public final DataInputStream openInput(RecordStore r, int key) throws RecordStoreException, IOException {
        // The array must hold the record before getRecord copies into it at offset 0.
        ensureCapacity(r.getRecordSize(key));
        this.byteInput.reset();
        this.dataIn.reset();
        r.getRecord(key, getBuffer(), 0);
        // Limits reading to the record's length, so bytes left over from earlier use are not read.
        this.byteInput.setLength(r.getRecordSize(key));
        return this.dataIn;
    }

    public final void replaceRecord(RecordStore r, int key) throws RecordStoreException {
        // Writes only the bytes written since openOutput.
        r.setRecord(key, getBuffer(), 0, this.buffer.size());
    }

    public final void createRecord(RecordStore r, int key) throws RecordStoreException {
        // When key is the next free id, addRecord creates the record under that id; otherwise
        // setRecord replaces the existing one.
        if (r.getNextRecordID() == key) {
            flush(r);
        } else {
            replaceRecord(r, key);
        }
    }

    public final int flush(RecordStore r) throws RecordStoreException {
        return r.addRecord(getBuffer(), 0, this.buffer.size());
    }

    public final int pendingCount() {
        return this.buffer.size();
    }

    private void ensureCapacity(int minNeeded) {
        byte[] bArray = getBuffer();
        if (bArray.length < minNeeded) {
            this.buffer.setBuffer(null);
            this.byteInput = null;
            this.dataIn = null;
            // Grows to four thirds of the need, using integer division. Example: 300 needed gives
            // 400.
            int newSize = (minNeeded * 4) / 3;
            byte[] newBuffer = new byte[newSize];
            this.byteInput = new ByteReadBuffer(newBuffer);
            this.dataIn = new DataInputStream(this.byteInput);
            this.buffer.setBuffer(newBuffer);
        } else if (getBuffer() != this.byteInput.getBuffer()) {
            this.byteInput = new ByteReadBuffer(getBuffer());
            this.dataIn = new DataInputStream(this.byteInput);
        }
    }
}
