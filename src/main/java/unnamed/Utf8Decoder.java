package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Reads null-terminated strings from a byte buffer.
 * Tracks an internal offset for sequential string extraction.
 */
public final class Utf8Decoder {
    public byte[] data;
    public int offset;

    /**
     * Creates a string reader wrapping the given byte source.
     *
     * @param source the byte array containing the string data
     */
    public Utf8Decoder(byte[] source) {
        this.data = source;
    }

    /**
     * Reads a null-terminated string from the current position
     * and advances past it.
     *
     * @return the decoded string
     * @throws UnsupportedEncodingException if the encoding is unsupported
     */
    public final String readString() throws UnsupportedEncodingException {
        return this.readStringAt(this.offset);
    }

    /**
     * Reads a null-terminated string starting at the given offset.
     *
     * @param start the byte offset to start reading from
     * @return the decoded string
     * @throws UnsupportedEncodingException if the encoding is unsupported
     */
    public final String readStringAt(int start) throws UnsupportedEncodingException {
        int end = start;
        try {
            // Without a zero byte the scan ends at the array end by catching the index exception.
            while (this.data[end] != 0) {
                ++end;
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
        int length = end - start;
        // The offset moves past the terminator, so it can point one byte past the array end.
        this.offset = end + 1;
        return IoUtils.decodeUtf8(this.data, start, length);
    }
}
