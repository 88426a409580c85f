package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The server's description of the search: one entry per search kind or category with its id, its
 * name, the number of hits it lists, the text shown for a hit without one and a fallback name.
 * Kept in the "searchdescriptor" record store; its crc lets the server skip an unchanged copy.
 */
public final class SearchDescriptor {
    public String crc;
    /**
     * The five arrays run in parallel: entry i is ids[i], names[i], counts[i], defaults[i] and
     * fallbacks[i]. They always have the same length.
     */
    private int[] ids = new int[0];
    private String[] names = new String[0];
    private int[] counts = new int[0];
    private String[] defaults = new String[0];
    private String[] fallbacks = new String[0];

    public SearchDescriptor() {
    }

    /**
     * An unknown id counts 0 hits.
     */
    public final int getCount(int id) {
        int i = indexOf(id);
        return i < 0 ? 0 : counts[i];
    }

    public final String getDefault(int id) {
        int i = indexOf(id);
        return i < 0 ? null : defaults[i];
    }

    /**
     * The name of the entry with this id, or null.
     */
    public final String get(int id) {
        int i = indexOf(id);
        return i < 0 ? null : names[i];
    }

    public final String getFallback(int id) {
        int i = indexOf(id);
        return i < 0 ? null : fallbacks[i];
    }

    /**
     * The name of the entry at this position, or null when there is none.
     */
    public final String getNameAt(int index) {
        if (index < 0 || index >= names.length) {
            return null;
        }
        return names[index];
    }

    /**
     * The position of the entry with this id, or -1.
     */
    public final int indexOf(int id) {
        // Linear search, so with duplicate ids the first entry wins.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Field order must match writeTo; an empty crc reads back as null.
     */
    public final void readFrom(DataInput in) throws IOException {
        crc = in.readUTF();
        if (crc.length() == 0) {
            crc = null;
        }
        int n = in.readInt();
        int[] newIds = new int[n];
        String[] newNames = new String[n];
        int[] newCounts = new int[n];
        String[] newDefaults = new String[n];
        String[] newFallbacks = new String[n];
        for (int i = 0; i < n; i++) {
            newIds[i] = in.readInt();
            newNames[i] = in.readUTF();
            newCounts[i] = in.readInt();
            newDefaults[i] = in.readUTF();
            newFallbacks[i] = in.readUTF();
        }
        // The arrays are replaced only after the whole read succeeds, so a read that throws leaves
        // the old entries in place.
        ids = newIds;
        names = newNames;
        counts = newCounts;
        defaults = newDefaults;
        fallbacks = newFallbacks;
    }

    public final void writeTo(DataOutput out) throws IOException {
        // Null is written as "". Only crc turns back into null on reading; a null name, default or
        // fallback reads back as "".
        out.writeUTF(crc != null ? crc : "");
        out.writeInt(ids.length);
        for (int i = 0; i < ids.length; i++) {
            out.writeInt(ids[i]);
            out.writeUTF(names[i] != null ? names[i] : "");
            out.writeInt(counts[i]);
            out.writeUTF(defaults[i] != null ? defaults[i] : "");
            out.writeUTF(fallbacks[i] != null ? fallbacks[i] : "");
        }
    }
}
