// Stand-in for JSR-75 javax.microedition.pim.PIMList (only the members the contact loading calls).
package javax.microedition.pim;

import java.util.Enumeration;

/** An open list of PIM items. */
public interface PIMList {
    /** @return the list's items */
    Enumeration items() throws PIMException;

    /** @return whether the items of this list can hold the field */
    boolean isSupportedField(int field);

    void close() throws PIMException;
}
