package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A map file, either on the memory card (a file: URL, read through FileConnection) or, when
 * inJar is set, a resource of the application. Reads are done at once and reported to the
 * listener before the call returns.
 */
public final class ResourceFile extends MapHeader {
    private String name;
    private boolean inJar;
    private int size;
    private int position;

    public ResourceFile(String name, boolean inJar) {
        this.name = name;
        this.inJar = inJar;
        // -1 means missing or unreadable, and exists() tests for it.
        this.size = -1;
        this.position = 0;
        try {
            if (inJar) {
                // A jar resource offers no size query, so it is read once to the end to count its
                // bytes.
                InputStream in = getClass().getResourceAsStream(name);
                if (in != null) {
                    int total = 0;
                    byte[] skip = new byte[1024];
                    int n;
                    while ((n = in.read(skip)) > 0) {
                        total += n;
                    }
                    in.close();
                    this.size = total;
                }
            } else {
                FileConnection file = (FileConnection) Connector.open(name, Connector.READ);
                try {
                    if (file.exists() && !file.isDirectory()) {
                        this.size = (int) file.fileSize();
                    }
                } finally {
                    file.close();
                }
            }
        } catch (Exception e) {
            // Any failure while sizing leaves the file counted as missing.
            this.size = -1;
        }
    }

    public final boolean exists() {
        return this.size >= 0;
    }

    public final int fileSize() {
        return this.size;
    }

    private int read(byte[] buffer, int length, int offset) {
        // Ranges past the end of the file or larger than the buffer are rejected before any stream
        // opens. For example, size 100, offset 90 and length 20 give -1.
        if (!exists() || offset < 0 || length < 0 || offset + length > this.size || length > buffer.length) {
            return -1;
        }
        InputStream in = null;
        FileConnection file = null;
        try {
            // Every read opens the source afresh and skips from its start, so no stream is held
            // between calls.
            if (this.inJar) {
                in = getClass().getResourceAsStream(this.name);
            } else {
                file = (FileConnection) Connector.open(this.name, Connector.READ);
                in = file.openInputStream();
            }
            DataInputStream data = new DataInputStream(in);
            int skipped = 0;
            while (skipped < offset) {
                int n = (int) data.skip(offset - skipped);
                // skip may move fewer bytes than asked, and no progress at all is taken as the end
                // of the data.
                if (n <= 0) {
                    return -1;
                }
                skipped += n;
            }
            data.readFully(buffer, 0, length);
            return length;
        } catch (IOException e) {
            return -1;
        } finally {
            close(in, file);
        }
    }

    /** Closes the stream, then the file (either may be null), ignoring a failure. */
    static void close(InputStream in, FileConnection file) {
        try {
            if (in != null) {
                in.close();
            }
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
        }
    }

    /** Reads the next length bytes after the previous sequential read. */
    public final void readAt(byte[] buffer, int length, SelectionListener listener) {
        // position moves only after a read that returned bytes, so a failed read leaves the next
        // sequential read at the same place.
        int read = read(buffer, length, this.position);
        if (read > 0) {
            this.position += read;
        }
        // The listener is called before this method returns, with the byte count or -1.
        listener.onSelect(read);
    }

    public final void readFrom(byte[] buffer, int length, SelectionListener listener, int offset) {
        listener.onSelect(read(buffer, length, offset));
    }
}
