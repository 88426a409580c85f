package unnamed;

import java.io.IOException;

/**
 * Big-endian reader over a mini-map file held in memory, with seek.
 */
public final class MapDataInput {
    private byte[] data;
    private int position;

    public MapDataInput(byte[] data) {
        this.data = data;
    }

    private int next() throws IOException {
        if (this.position >= this.data.length) {
            throw new IOException("end of mini-map file");
        }
        // Masking gives 0..255, so a byte of 0x80 or more does not carry its sign into the shifts
        // below.
        return this.data[this.position++] & 0xFF;
    }

    public final int readInt() throws IOException {
        // Java evaluates operands left to right, so the first byte is the highest: bytes 00 00 01
        // 02 give 258.
        return next() << 24 | next() << 16 | next() << 8 | next();
    }

    public final short readShort() throws IOException {
        // The top byte carries the sign: FF FE gives -2, while readUnsignedShort gives 65534.
        return (short) (next() << 8 | next());
    }

    public final int readUnsignedShort() throws IOException {
        return next() << 8 | next();
    }

    public final void seek(int position) {
        // Seeking to exactly the length is allowed; the next read then throws.
        if (position < 0 || position > this.data.length) {
            throw new IllegalArgumentException("seek outside mini-map file");
        }
        this.position = position;
    }
}
