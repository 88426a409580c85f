/*
 * Walks a HardwareKey array once, in order, starting at index 0. Calling nextElement past the end
 * throws NoSuchElementException.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class HardwareKeyEnumeration implements Enumeration {
    
    private int index;
    private HardwareKey[] items;
    
    /**
     * Package-private, so HardwareKeyCollection builds these over its current array.
     */
    HardwareKeyEnumeration(HardwareKey[] items) {
        this.items = items;
    }
    
    public final boolean hasMoreElements() {
        return this.index < this.items.length;
    }
    
    public final Object nextElement() {
        if (this.index < this.items.length) {
            HardwareKey[] hardwareKeyArr = this.items;
            int i = this.index;
            this.index = i + 1;
            return hardwareKeyArr[i];
        }
        throw new NoSuchElementException();
    }
}
