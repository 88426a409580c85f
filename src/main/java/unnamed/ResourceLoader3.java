package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the string table: the texts past the preloaded block are read one at a time, when asked
 * for, from the jar file /texts.bin. File layout: int count, int[count] byte offsets of the entries
 * (counted from the end of the offset table), then the entries as writeUTF strings. Index 0 of this
 * file is the first text past the preloaded block.
 */
public abstract class ResourceLoader3 {
    /** Jar path of the lazily read texts. */
    public static final String PATH = "/texts.bin";

    /** Entry offsets, read on first use; an empty table when the file is missing. */
    private int[] offsets;

    /** Reads the preloaded texts. */
    public abstract void load() throws IOException;

    /** The text of an index. */
    public abstract String getString(short index);

    /**
     * The table is built once. synchronized keeps concurrent first calls from reading the file
     * twice.
     */
    private synchronized int[] offsets() {
        if (this.offsets == null) {
            // A missing file leaves an empty table, which is kept. isValid is then false for every
            // index, and the file is not tried again.
            int[] table = new int[0];
            DataInputStream in = open();
            if (in != null) {
                try {
                    int count = in.readInt();
                    table = new int[count];
                    for (int i = 0; i < count; i++) {
                        table[i] = in.readInt();
                    }
                } catch (IOException e) {
                    // A table cut short counts as no table at all.
                    table = new int[0];
                } finally {
                    close(in);
                }
            }
            this.offsets = table;
        }
        return this.offsets;
    }

    private static DataInputStream open() {
        InputStream raw = ResourceLoader3.class.getResourceAsStream(PATH);
        return raw == null ? null : new DataInputStream(raw);
    }

    private static void close(DataInputStream in) {
        try {
            in.close();
        } catch (IOException e) {
        }
    }

    /** True when the file holds an entry of this index. */
    public final boolean isValid(int index) {
        return index >= 0 && index < this.offsets().length;
    }

    /** Reads one entry; "undefined" when it cannot be read. */
    public final String readString(int index) {
        int[] table = this.offsets();
        if (index < 0 || index >= table.length) {
            return "undefined";
        }
        // Each text read opens the file again and skips from its start.
        DataInputStream in = open();
        if (in == null) {
            return "undefined";
        }
        try {
            // This skips the count int and the offset table, then the entry's own offset. For
            // example, 3 entries and offset 10 skip 4 + 12 + 10 = 26 bytes.
            long skip = 4L + 4L * table.length + table[index];
            while (skip > 0) {
                long n = in.skip(skip);
                if (n <= 0) {
                    // skip may stop early on some streams; read a byte to make progress
                    if (in.read() < 0) {
                        return "undefined";
                    }
                    n = 1;
                }
                skip -= n;
            }
            return in.readUTF();
        } catch (IOException e) {
            return "undefined";
        } finally {
            close(in);
        }
    }
}
