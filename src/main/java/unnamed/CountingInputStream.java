package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes reads through and counts the bytes delivered, e.g. the size of a server reply.
 */
public final class CountingInputStream extends InputStream {
    private final InputStream in;

    /** Bytes read so far. */
    public int count;

    public CountingInputStream(InputStream in) {
        this.in = in;
    }

    public final int read() throws IOException {
        int b = this.in.read();
        // A result of -1 marks the end of the stream and is not counted.
        if (b >= 0) {
            this.count++;
        }
        return b;
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        int n = this.in.read(b, off, len);
        // Only a positive result is added; -1 at end of stream and 0 leave the count unchanged.
        if (n > 0) {
            this.count += n;
        }
        return n;
    }

    public final int available() throws IOException {
        return this.in.available();
    }

    public final void close() throws IOException {
        this.in.close();
    }
}
