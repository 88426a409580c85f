// Stand-in for JSR-179 javax.microedition.location.LocationException.
package javax.microedition.location;

/** Signals that no location provider is in service. */
public class LocationException extends Exception {
}
