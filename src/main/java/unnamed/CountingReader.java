package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Input stream reader that counts the characters read and skipped
 *
 */
public final class CountingReader extends InputStreamReader
{

    /** Characters read from input stream */
    public long bytesRead;

    /**
     * Constructor
     *
     * @param stream {@link InputStream} Input stream
     * @param enc {@link String} Character encoding
     *
     * @throws UnsupportedEncodingException
     */
    public CountingReader(final InputStream stream, final String enc)
        throws UnsupportedEncodingException {
        
        // The count starts at zero and grows with every read and skip made through this reader.
        super(stream, enc);
        
        this.bytesRead = 0L;
    }

    /**
     * Read a character from input stream
     *
     * @return int {@link Integer} the character read
     *
     * @throws IOException
     */
    public final int read()
        throws IOException {
        
        // Each single-character call adds one to the count before the underlying read runs.
        this.bytesRead += 1L;
        
        return super.read();
    }
        
    /**
     * Read characters from input stream
     *
     * @param buffer char[] Array to hold characters
     * @param offset {@link Integer} Where in the buffer to store them
     * @param length {@link Integer} How many characters to read
     *
     * @return int {@link Integer} How many characters were read
     *
     * @throws IOException
     */

    public final int read(final char[] buffer, final int offset, final int length)
        throws IOException {
        
        final int bytesRead;
        
        // A result larger than the requested length is treated as a failure, so the count never
        // grows by more than was asked for.
        if ((bytesRead = super.read(buffer, offset, length)) > length) {
            
            throw new IOException();
        } else {
            
            // Only the number the underlying read reports is added, which can be less than length.
            this.bytesRead += bytesRead;
        }
        
        return bytesRead;
    }

    /**
     * Skip
     *
     * @param n {@link Long} Number of characters to skip
     *
     * @throws IOException
     */

    public final long skip(final long n)
        throws IOException {
        
        // The count grows by the characters actually skipped, which may be fewer than n.
        final long bytesSkipped = super.skip(n);
        this.bytesRead += bytesSkipped;
        
        return bytesSkipped;
    }
}
