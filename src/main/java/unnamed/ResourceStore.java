package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The resource bundle of the jar (/resources.bin), read once into memory. It holds numbered
 * sections: 0-5 image sections, 6 the preloaded texts. File layout: int section count, then per
 * section int start and int length (bytes from the start of the file), then the section bytes.
 * A section is read through a stream that ends with the section, so available() tells how much of
 * it is left.
 */
public final class ResourceStore {
    /** Jar path of the bundle. */
    public static final String PATH = "/resources.bin";

    private final byte[] data;
    private final int[] starts;
    private final int[] lengths;

    public ResourceStore() throws IOException {
        InputStream in = ResourceStore.class.getResourceAsStream(PATH);
        if (in == null) {
            throw new IOException("missing " + PATH);
        }
        try {
            // The whole bundle stays in memory, and sections are read as streams over this array.
            this.data = readAll(in);
        } finally {
            in.close();
        }
        DataInputStream header = new DataInputStream(new ByteArrayInputStream(this.data));
        int count = header.readInt();
        this.starts = new int[count];
        this.lengths = new int[count];
        for (int i = 0; i < count; i++) {
            this.starts[i] = header.readInt();
            this.lengths[i] = header.readInt();
            // Every section must lie inside the file. A bad table fails the constructor instead of
            // a later read.
            if (this.starts[i] < 0 || this.lengths[i] < 0
                    || this.starts[i] + this.lengths[i] > this.data.length) {
                throw new IOException("bad section " + i);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        int size = 0;
        int n;
        // Each read fills the free tail of the buffer. The buffer doubles as soon as it is full,
        // so read is never asked for zero bytes. For example, 8192 grows to 16384 after the first
        // 8192 bytes.
        while ((n = in.read(buffer, size, buffer.length - size)) > 0) {
            size += n;
            if (size == buffer.length) {
                byte[] bigger = new byte[buffer.length * 2];
                System.arraycopy(buffer, 0, bigger, 0, size);
                buffer = bigger;
            }
        }
        // The result is trimmed to the bytes read. An empty resource gives an empty array, and
        // readInt then fails with EOFException.
        byte[] result = new byte[size];
        System.arraycopy(buffer, 0, result, 0, size);
        return result;
    }

    /** A stream over one section; IOException for a section the bundle lacks. */
    public final DataInputStream openSection(int section) throws IOException {
        if (section < 0 || section >= this.starts.length) {
            throw new IOException("no section " + section);
        }
        // The stream ends at the section's end, so available() tells the bytes left in that
        // section.
        return new DataInputStream(
                new ByteArrayInputStream(this.data, this.starts[section], this.lengths[section]));
    }

    /** The same stream as openSection. */
    public final DataInputStream openStream(int section) throws IOException {
        return this.openSection(section);
    }
}
