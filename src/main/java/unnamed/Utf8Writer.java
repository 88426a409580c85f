package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Buffered writer that encodes characters as UTF-8 into a byte buffer of the given size and hands
 * the bytes to the stream when the buffer fills, on flush and on close.
 */
public final class Utf8Writer extends Writer {
    private final OutputStream out;
    private final byte[] buffer;
    private int used;

    /**
     * Only UTF-8 is written; any other charset name is refused.
     */
    public Utf8Writer(OutputStream out, String charset, int bufferSize) throws UnsupportedEncodingException {
        // A null charset also fails this test and is refused.
        if (!"UTF-8".equalsIgnoreCase(charset)) {
            throw new UnsupportedEncodingException(charset);
        }
        this.out = out;
        // At least 8 bytes, so a 3-byte character always fits after a drain.
        this.buffer = new byte[bufferSize < 8 ? 8 : bufferSize];
    }

    public final void write(char[] chars, int off, int len) throws IOException {
        for (int i = off; i < off + len; i++) {
            // Drains while fewer than 3 bytes are free, the most one char needs, so the buffer
            // never overflows.
            if (this.used + 3 > this.buffer.length) {
                drain();
            }
            char c = chars[i];
            if (c < 0x80) {
                this.buffer[this.used++] = (byte) c;
            } else if (c < 0x800) {
                this.buffer[this.used++] = (byte) (0xC0 | (c >> 6));
                this.buffer[this.used++] = (byte) (0x80 | (c & 0x3F));
            } else {
                // Characters outside the BMP arrive as surrogate halves and are written one by
                // one, as CLDC's own UTF-8 writers do.
                this.buffer[this.used++] = (byte) (0xE0 | (c >> 12));
                this.buffer[this.used++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                this.buffer[this.used++] = (byte) (0x80 | (c & 0x3F));
            }
        }
    }

    public final void flush() throws IOException {
        drain();
        this.out.flush();
    }

    public final void close() throws IOException {
        // The buffered bytes go out before the stream is closed.
        flush();
        this.out.close();
    }

    private void drain() throws IOException {
        // An empty buffer writes nothing.
        if (this.used > 0) {
            this.out.write(this.buffer, 0, this.used);
            this.used = 0;
        }
    }
}
