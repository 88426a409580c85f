// Stand-in for JSR-75 javax.microedition.pim.PIMException.
package javax.microedition.pim;

/** A PIM list could not be opened or read. */
public class PIMException extends Exception {
    public PIMException(String detail) {
        super(detail);
    }
}
