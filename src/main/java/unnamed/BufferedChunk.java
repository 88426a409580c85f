package unnamed;

/**
 * A chunk of a map file index held in memory: entry number index, its data offset, and the
 * zero-terminated key at the start of data once loaded.
 */
public abstract class BufferedChunk {
    public byte[] data;
    public int capacity;
    public int index;
    public int offset;
    public boolean loaded;

    /** The key at the start of data, up to the first zero byte. */
    public String getKey() {
        if (this.data == null) {
            return "";
        }
        int end = 0;
        // Without a zero byte the key runs to the end of data.
        while (end < this.data.length && this.data[end] != 0) {
            end++;
        }
        try {
            return new String(this.data, 0, end, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(this.data, 0, end);
        }
    }

    /** True when this chunk's key sorts before target. */
    public final boolean isBefore(String target) {
        // Only the key is trimmed, not target. compareTo orders by UTF-16 character values, not by
        // locale.
        return getKey().trim().compareTo(target) < 0;
    }
}
