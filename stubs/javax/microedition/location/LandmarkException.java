// Stand-in for JSR-179 javax.microedition.location.LandmarkException.
package javax.microedition.location;

/** Signals a landmark store operation on a landmark the store does not hold. */
public class LandmarkException extends Exception {
    public LandmarkException(String message) {
        super(message);
    }
}
