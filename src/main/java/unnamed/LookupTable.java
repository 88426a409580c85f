/*
 * Reads a two-part table from a BitStream and uses it to map a key event's code to a Mapping. The
 * first part is a list of code/index pairs, and the second is an array of ItemTable records.
 * Lookups find the pair for the event code, pick the ItemTable it indexes, and let that table
 * resolve the Mapping. readFrom must run before any lookup, because pairs and entries are null
 * until then.
 */
package unnamed;

public final class LookupTable {

   
    private int[][] pairs;
    
    private ItemTable[] entries;

   
    /**
     * Returns the stream's byte position after the last ItemTable, so a caller can continue
     * reading from there. A count of 0 gives an empty array and no reads for that part.
     */
    public final int readFrom(BitStream stream) {
        char count = stream.readChar();
        pairs = new int[count][2];
        for (int i = 0; i < count; i++) {
            char firstValue = stream.readChar();
            char secondValue = stream.readChar();
            // Each pair is stored swapped: for stream values 5 then 2, the row becomes {2, 5},
            // with the entry index first and the code second.
            pairs[i][0] = secondValue;
            pairs[i][1] = firstValue;
        }
        char entryCount = stream.readChar();
        entries = new ItemTable[entryCount];
        for (int i = 0; i < entryCount; i++) {
            ItemTable item;
            (item = new ItemTable()).read(stream);
            entries[i] = item;
        }
        return stream.bytePos;
    }

    /**
     * Pairs are scanned in order and the first row whose code matches wins. For a row {2, 5}, code
     * 5 selects entries[2]. A null result comes either from no matching code or from findItem
     * itself.
     */
    private Mapping findEntry(KeyEvent event) {
        int code = event.code;
        int[] row;
        for (int i = 0; i < pairs.length; i++) {
            ItemTable item;
            if (code == (row = pairs[i])[1]) {
                item = entries[row[0]];
                return item.findItem(event);
            }
        }
        return null;
    }

   
    public final int getValue(KeyEvent event) {
        Mapping item;
        // Returns -1 when no Mapping is found; getValues returns null in the same case.
        if ((item = findEntry(event)) == null) {
            return -1;
        }
        return item.lookup(event);
    }

   
    public final int[] getValues(KeyEvent event) {
        Mapping item;
        if ((item = findEntry(event)) == null) {
            return null;
        }
        return item.lookupAll(event);
    }
}
