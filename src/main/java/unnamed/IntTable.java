/*
 * Wraps an int array for lookup by index, alongside a public count.
 */
package unnamed;

public final class IntTable {
    public int count;
    private int[] values;

    public IntTable(String path, int count, int capacity, int[] values) {
        // count is set from the capacity argument, and values keeps a reference to the caller's
        // array.
        this.count = capacity;
        this.values = values;
    }

    /**
     * No range check is made here, so an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int getValue(int index) {
        return this.values[index];
    }
}
