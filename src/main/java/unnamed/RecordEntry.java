package unnamed;

/**
 * Where one entry of a RecordCache lives: the slot (backing record) and the byte range in it.
 */
public final class RecordEntry {
    public final int slot;
    public final int offset;
    public final int length;

    /**
     * offset and length count bytes inside the slot; nothing here checks them against the slot's
     * size.
     */
    public RecordEntry(int slot, int offset, int length) {
        this.slot = slot;
        this.offset = offset;
        this.length = length;
    }
}
