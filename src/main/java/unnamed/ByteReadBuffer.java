package unnamed;

import java.io.ByteArrayInputStream;

/**
 * Input stream over a reusable byte array: the array can be swapped and the readable range moved,
 * so one DataInputStream on top of it can read record after record without new allocations. The
 * read-side twin of ExposedByteStream.
 */
public final class ByteReadBuffer extends ByteArrayInputStream {

    public ByteReadBuffer(byte[] buffer) {
        super(buffer);
    }

    /**
     * Returns the backing array itself, not a copy.
     */
    public final byte[] getBuffer() {
        return super.buf;
    }

    /**
     * Reads from the given array from now on; the whole array is readable until setRange or
     * setLength limits it.
     */
    public final void setBuffer(byte[] buffer) {
        super.buf = buffer;
        super.pos = 0;
        super.mark = 0;
        // The whole new array becomes readable, and with mark at 0, reset() rewinds to its start.
        super.count = buffer.length;
    }

    /**
     * Makes exactly length bytes from offset readable; reset() returns to offset.
     */
    public final void setRange(int offset, int length) {
        super.pos = offset;
        super.mark = offset;
        // count is an end index, not a length: offset 10 with length 5 makes bytes 10..14
        // readable.
        super.count = offset + length;
    }

    /**
     * Limits reading to the first length bytes and rewinds to the start. A longer length first
     * grows the backing array, keeping its contents, so the caller can fill it through getBuffer.
     */
    public final void setLength(int length) {
        // The array only grows. A shorter length keeps the array, and the bytes past the limit
        // stay in it unread.
        if (super.buf.length < length) {
            byte[] grown = new byte[length];
            System.arraycopy(super.buf, 0, grown, 0, super.buf.length);
            super.buf = grown;
        }
        super.pos = 0;
        super.mark = 0;
        super.count = length;
    }
}
