// Stand-in for JSR-75 javax.microedition.pim.PIMItem (only the value readers the callers use).
package javax.microedition.pim;

/** A PIM record: fields identified by int ids, each holding zero or more indexed values. */
public interface PIMItem {
    /** @return how many values the field holds (0 when none) */
    int countValues(int field);

    /** @return the string value at {@code index} of a string field */
    String getString(int field, int index);

    /** @return the string-array value at {@code index} of a string-array field such as a name */
    String[] getStringArray(int field, int index);
}
