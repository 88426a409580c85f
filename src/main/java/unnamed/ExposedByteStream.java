/*
 * Byte array output stream that gives direct access to its internal buffer and count, without
 * copying.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class ExposedByteStream extends ByteArrayOutputStream
{
    public ExposedByteStream(final int size) {

        super(size);
    }

    public final byte[] getBuffer() {

        return super.buf;
    }

    public final void setBuffer(final byte[] buffer) {

        super.buf = buffer;

        // reset sets count to zero, so call setCount afterwards to expose bytes already in the new
        // buffer.
        super.reset();
    }

    public final void setCount(final int count) {

        super.count = count;
    }
}
