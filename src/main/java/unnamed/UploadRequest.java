/*
 * POST request that sends a binary body to the base URL with /xsdata appended and reads the whole
 * reply into memory. openConnection sets the method and content type, lets the source configure
 * the connection and creates a body buffer; prepare XORs the buffered body and writes it out;
 * openInputStream drains the reply and reads it through GzipInputStream when it starts with the
 * gzip signature.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class UploadRequest extends HttpPostRequest {

    public OutputStream connectionOutput;

    public UploadRequest(final HttpConnector connector) {
        super(connector);
    }

    public final void openConnection() throws IOException {
        this.connection = HttpConnector.open(this.url + "/xsdata");
        this.connection.setRequestMethod("POST");
        this.connection.setRequestProperty("Content-Type", "application/binary");
        this.source.configure(this.connection);
        this.outputStream = new ExposedByteStream(2048);
    }

    /**
     * The XOR is applied to the buffer in place before its first size bytes are written out.
     */
    public final void prepare() throws IOException {
        this.connectionOutput = this.connection.openOutputStream();
        final ExposedByteStream buffer = (ExposedByteStream) this.outputStream;
        final byte[] bytes = buffer.getBuffer();
        final int size = buffer.size();
        XorCipher.xorBytes(bytes, 0, size);
        this.connectionOutput.write(bytes, 0, size);
    }

    /**
     * Returns -1 unless the reply type is application/binary in any letter case; a null type also
     * gives -1.
     */
    public final int checkContentType() {
        if (!"application/binary".equalsIgnoreCase(this.connection.getType())) {
            return -1;
        }
        return 0;
    }

    /**
     * Reads the whole reply into memory in 2048-byte chunks through the CountingInputStream
     * wrapper, so the gzip check can look at the first bytes and the data is then replayed from
     * the array.
     */
    public final void openInputStream() throws IOException {
        super.openInputStream();
        this.inputStream = new CountingInputStream(this.inputStream);
        final ExposedByteStream buffer = new ExposedByteStream(8192);
        final byte[] chunk = new byte[2048];
        int bytesRead;
        while ((bytesRead = this.inputStream.read(chunk, 0, 2048)) != -1) {
            buffer.write(chunk, 0, bytesRead);
        }
        final int size = buffer.size();
        final byte[] data = buffer.getBuffer();
        ByteArrayInputStream rawStream = new ByteArrayInputStream(data, 0, size);
        // gzip magic bytes 0x1f 0x8b
        if (size > 2 && data[0] == 31 && data[1] == -117) {
            this.inputStream = new GzipInputStream(rawStream);
        } else {
            this.inputStream = rawStream;
        }
    }
}
