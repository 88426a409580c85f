package unnamed;

import java.util.Enumeration;

public final class HardwareKeyCollection {
    private HardwareKey[] items;
    
    public HardwareKeyCollection(HardwareKey[] items) {
        this.items = items;
    }
    
    /**
     * Each call returns a new enumeration starting at the first key, over the same array.
     */
    public final Enumeration elements() {
        return new HardwareKeyEnumeration(this.items);
    }

    /**
     * Adds a key at the end; the keys are few, so the array grows by one each time and an
     * enumeration taken earlier goes on over the keys it started with.
     */
    public final void append(HardwareKey key) {
        HardwareKey[] grown = new HardwareKey[this.items.length + 1];
        System.arraycopy(this.items, 0, grown, 0, this.items.length);
        grown[this.items.length] = key;
        this.items = grown;
    }

    public final boolean hasNoKeys() {
        return this.items.length == 0;
    }
}
