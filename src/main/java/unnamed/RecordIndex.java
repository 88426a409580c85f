package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The index of a RecordCache: which key lives where (a RecordEntry), how many bytes each slot
 * holds (-1 for an unused slot) and which slot was started longest ago, so that a full cache
 * reuses its oldest slot. It is saved through FileAccess next to the slots.
 */
public final class RecordIndex implements Persistable {
    private final int count;
    private final int[] sizes;
    private final int[] stamps;
    private final boolean[] checked;
    private final Hashtable entries = new Hashtable();
    private int clock;

    /** The slot being written when the index was saved, -1 for none. */
    public int currentSlot;

    /** The largest slot size recorded, so a buffer of this size holds any slot. */
    public int blockSize;

    /**
     * The slot count is fixed for the life of the index, and readFrom rejects a saved index with
     * another count.
     */
    public RecordIndex(int count) {
        this.count = count;
        this.sizes = new int[count];
        this.stamps = new int[count];
        this.checked = new boolean[count];
        reset();
    }

    /**
     * Forgets every entry and marks every slot unused.
     */
    public final void reset() {
        this.entries.clear();
        for (int i = 0; i < this.count; i++) {
            this.sizes[i] = -1;
            this.stamps[i] = 0;
            this.checked[i] = true;
        }
        this.clock = 0;
        this.currentSlot = -1;
        this.blockSize = 0;
    }

    /**
     * This replaces any earlier entry of the same key. The slot's recorded size is left unchanged.
     */
    public final void put(String key, RecordEntry entry) {
        this.entries.put(key, entry);
    }

    /**
     * @return where the key's data lives, or null when the key is not cached.
     */
    public final RecordEntry find(String key) {
        return (RecordEntry) this.entries.get(key);
    }

    /**
     * Returns an unused slot if there is one, otherwise the slot started longest ago.
     */
    public final int findFreeSlot() {
        // The search starts at slot 0. When every slot is in use, the smallest stamp wins, and a
        // tie keeps the lower slot.
        int oldest = 0;
        for (int i = 0; i < this.count; i++) {
            // An unused slot (-1) is returned at once, before any more stamps are compared.
            if (this.sizes[i] < 0) {
                return i;
            }
            if (this.stamps[i] < this.stamps[oldest]) {
                oldest = i;
            }
        }
        return oldest;
    }

    /**
     * Starts the slot afresh: its entries are dropped, its size becomes 0 and it becomes the
     * newest slot.
     */
    public final void markSlot(int slot) {
        // Matching keys are gathered first and removed afterwards, so the Hashtable is not changed
        // while its enumeration runs.
        Vector dropped = new Vector();
        Enumeration keys = this.entries.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (((RecordEntry) this.entries.get(key)).slot == slot) {
                dropped.addElement(key);
            }
        }
        for (int i = 0; i < dropped.size(); i++) {
            this.entries.remove(dropped.elementAt(i));
        }
        this.sizes[slot] = 0;
        // The clock only counts up, so this slot gets the largest stamp and findFreeSlot reuses it
        // last. For example, clock 5 gives the slot stamp 6.
        this.stamps[slot] = ++this.clock;
        this.checked[slot] = true;
    }

    /**
     * False for a slot whose size was loaded from storage and has not been checked against the
     * stored data yet.
     */
    public final boolean isValid(int slot) {
        return this.checked[slot];
    }

    public final void setSize(int slot, int size) {
        this.sizes[slot] = size;
        this.checked[slot] = true;
        // blockSize only grows. A slot that shrinks leaves it at the old maximum until reset.
        if (size > this.blockSize) {
            this.blockSize = size;
        }
    }

    /**
     * @return the bytes stored in the slot, -1 when the slot is unused.
     */
    public final int sizeOf(int slot) {
        return this.sizes[slot];
    }

    /**
     * An index saved for another slot count is rejected with an IOException.
     */
    public final void readFrom(DataInputStream in) throws IOException {
        // Loading starts from an empty index, so nothing from before the load survives. A read
        // that fails part way keeps what it read so far.
        reset();
        if (in.readInt() != this.count) {
            throw new IOException("slot count");
        }
        this.currentSlot = in.readInt();
        this.clock = in.readInt();
        for (int i = 0; i < this.count; i++) {
            int size = in.readInt();
            this.sizes[i] = size;
            this.stamps[i] = in.readInt();
            // A used slot loaded from storage counts as unchecked until setSize or markSlot runs
            // for it. An unused slot (-1) has nothing to check.
            this.checked[i] = size < 0;
            if (size > this.blockSize) {
                this.blockSize = size;
            }
        }
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            String key = in.readUTF();
            int slot = in.readInt();
            int offset = in.readInt();
            int length = in.readInt();
            this.entries.put(key, new RecordEntry(slot, offset, length));
        }
    }

    /**
     * Layout: count, currentSlot, clock, then size and stamp per slot, then the entry count and
     * per entry key (writeUTF), slot, offset and length. readFrom reads the same order, and the
     * checked flags are not saved.
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(this.count);
        out.writeInt(this.currentSlot);
        out.writeInt(this.clock);
        for (int i = 0; i < this.count; i++) {
            out.writeInt(this.sizes[i]);
            out.writeInt(this.stamps[i]);
        }
        out.writeInt(this.entries.size());
        Enumeration keys = this.entries.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            RecordEntry entry = (RecordEntry) this.entries.get(key);
            out.writeUTF(key);
            out.writeInt(entry.slot);
            out.writeInt(entry.offset);
            out.writeInt(entry.length);
        }
    }
}
