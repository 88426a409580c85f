package unnamed;

/**
 * Growable list of objects (CLDC has no java.util.ArrayList). The element count is the public
 * field size; the backing array grows by half when full.
 */
public final class ArrayList {
    private Object[] items;
    /**
     * Slots from size upward are always null; only add, remove and clear change size here.
     */
    public int size;

    public ArrayList() {
        this(10);
    }

    public ArrayList(int capacity) {
        // A capacity of 0 or less becomes 1, so growing always adds room.
        this.items = new Object[capacity > 0 ? capacity : 1];
    }

    public final void add(Object item) {
        if (this.size == this.items.length) {
            // Grows by half plus one: 10 becomes 16, then 25; the +1 lets a capacity of 1 grow to
            // 2.
            Object[] grown = new Object[this.items.length + (this.items.length >> 1) + 1];
            System.arraycopy(this.items, 0, grown, 0, this.size);
            this.items = grown;
        }
        this.items[this.size++] = item;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0..size-1.
     */
    public final Object get(int index) {
        checkIndex(index);
        return this.items[index];
    }

    public final void set(int index, Object item) {
        checkIndex(index);
        this.items[index] = item;
    }

    /**
     * Removes the element at index; the later elements move down by one.
     */
    public final Object remove(int index) {
        checkIndex(index);
        Object removed = this.items[index];
        // Removing the last element copies nothing.
        System.arraycopy(this.items, index + 1, this.items, index, this.size - index - 1);
        // The freed slot is cleared so the removed object can be collected.
        this.items[--this.size] = null;
        return removed;
    }

    /**
     * Copies the elements into the start of target, which must hold at least size elements, and
     * returns target.
     */
    public final Object[] toArray(Object[] target) {
        // Slots of target past size are left as they were.
        System.arraycopy(this.items, 0, target, 0, this.size);
        return target;
    }

    /**
     * Drops every element; the capacity is kept.
     */
    public final void clear() {
        for (int i = 0; i < this.size; i++) {
            // Slots are cleared so the dropped objects can be collected.
            this.items[i] = null;
        }
        this.size = 0;
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= this.size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }
}
