package unnamed;

/**
 * One lookup rule of a map file: the keys it knows and the entry (or block) each one is stored
 * in. Read as a count u16, then per key the key string and its entry u32, sorted by key.
 */
public final class Mapping {
    private String[] keys;
    private int[] values;

    public Mapping() {
        this.keys = new String[0];
        this.values = new int[0];
    }

    public final void read(BitStream stream) {
        // The count is an unsigned 16-bit value, so a rule holds at most 65535 keys.
        int count = stream.readChar();
        this.keys = new String[count];
        this.values = new int[count];
        for (int i = 0; i < count; i++) {
            this.keys[i] = stream.readString();
            this.values[i] = (int) stream.readUnsignedInt();
        }
    }

    /** The entry of the event's key, or -1. */
    public final int lookup(KeyEvent event) {
        String key = event.getKey();
        // A linear scan in file order; the first equal key wins.
        for (int i = 0; i < this.keys.length; i++) {
            if (this.keys[i].equals(key)) {
                return this.values[i];
            }
        }
        return -1;
    }

    /** The entries of all keys starting with the event's key, or null. */
    public final int[] lookupAll(KeyEvent event) {
        String key = event.getKey();
        int found = 0;
        for (int i = 0; i < this.keys.length; i++) {
            // An empty key matches every entry.
            if (this.keys[i].startsWith(key)) {
                found++;
            }
        }
        if (found == 0) {
            return null;
        }
        // The first pass counts matches so the result has exactly that length; entries keep file
        // order.
        int[] result = new int[found];
        found = 0;
        for (int i = 0; i < this.keys.length; i++) {
            if (this.keys[i].startsWith(key)) {
                result[found++] = this.values[i];
            }
        }
        return result;
    }
}
