package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Reads from a {@link FileConnection}, either at a tracked position
 * via {@link #readAt} or at a given offset via {@link #readFrom}.
 * The latter keeps a single shared input stream across calls.
 */
public final class FileSource {
    public FileConnection connection;
    private int position;
    private static byte[] buffer;
    private boolean skipMode;
    private static InputStream sharedStream = null;

    /**
     * Creates a new FileSource for the given file path.
     *
     * @param path     the file URI path (GCF path format)
     * @param skipMode if true, skips by reading; otherwise uses InputStream.skip()
     */
    public FileSource(String path, boolean skipMode) {
        this.skipMode = skipMode;
        this.position = 0;
        // The buffer is static, so every new FileSource replaces the one all instances share.
        buffer = new byte[8192];
        try {
            this.connection = (FileConnection) Connector.open(path, Connector.READ);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If open fails, connection is null and this call throws NullPointerException.
        if (!this.connection.exists()) {
            System.out.println(new StringBuffer().append("FILE NOT FOUND: ").append(path).toString());
        }
    }

    /** Returns true if the underlying file exists. */
    public final boolean exists() {
        return connection.exists();
    }

    /**
     * Reads up to {@code length} bytes starting at the current internal position,
     * then advances the position by the number of bytes read.
     *
     * @param target      the destination byte array
     * @param length    the byte count to read
     * @param listener the listener to notify with bytes read
     * @return the number of bytes read
     */
    public final int readAt(byte[] target, int length, TileMapReader listener) {
        InputStream in = null;
        try {
            in = this.connection.openInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int count = 0;
        try {
            // Each call opens a new stream and reads position bytes to reach the tracked position;
            // they are read fully, as one read may return fewer.
            new DataInputStream(in).readFully(new byte[this.position]);
            count = in.read(target, 0, length);
            // A read of -1 at end of file lowers position by one.
            this.position += count;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        listener.onSelect(count);
        return count;
    }

    /**
     * Reads up to {@code length} bytes from the given offset.
     * Maintains a single shared input stream across read calls.
     *
     * @param target      the destination byte array
     * @param length    the byte count to read
     * @param listener the listener to notify with bytes read
     * @param offset     the byte offset in the file to read from
     * @return the number of bytes read, or -1 if the offset is past EOF
     */
    public final synchronized int readFrom(byte[] target, int length, SelectionListener listener, int offset) {
        try {
            if (sharedStream != null) {
                // The stream is static and closed on every call, so FileSource instances cannot
                // keep separate read positions.
                sharedStream.close();
            }
            sharedStream = this.connection.openInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int count = 0;
        try {
            if (this.skipMode) {
                while (count < offset) {
                    int read;
                    // Reads in chunks of at most 8192 bytes, the shared buffer's size.
                    if ((read = sharedStream.read(buffer, 0, offset - count < 8192 ? offset - count : 8192)) == -1) {
                        System.out.println("SKIPPED PAST EOF");
                        return -1;
                    }
                    count += read;
                }
            } else {
                // skip may skip fewer bytes than asked, so it is called until the offset is reached.
                for (long left = offset, skipped; left > 0
                        && (skipped = sharedStream.skip(left)) > 0; left -= skipped) {
                }
            }
            if ((count = sharedStream.read(target, 0, length)) != length) {
                System.out.println("something fishy with the file");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The listener receives -1 at end of file or 0 if an IOException happened before any read.
        listener.onSelect(count);
        return count;
    }

    /** Returns the file size in bytes, or -1 on error. */
    public final int fileSize() {
        int size = -1;
        try {
            // Sizes above Integer.MAX_VALUE wrap when cast to int.
            size = (int) this.connection.fileSize();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }
}
