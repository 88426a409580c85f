// Stand-in for JSR-179 javax.microedition.location.LocationListener.
package javax.microedition.location;

/** Receives the periodic fixes and state changes of a {@link LocationProvider}. */
public interface LocationListener {
    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
