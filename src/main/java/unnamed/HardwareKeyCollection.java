package unnamed;

import java.util.Enumeration;

public final class HardwareKeyCollection {
    private final HardwareKey[] items;
    
    public HardwareKeyCollection(HardwareKey[] items) {
        this.items = items;
    }
    
    /**
     * Each call returns a new enumeration starting at the first key, over the same array.
     */
    public final Enumeration elements() {
        return new HardwareKeyEnumeration(this.items);
    }
}
