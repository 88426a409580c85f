package unnamed;

/**
 * The last position fix known to the program: where, when, how accurate and in which direction,
 * plus whether a screen is currently following it.
 */
public class CachedPosition {
    /**
     * Latitude and longitude of the last fix in the fixed-point units of CoordinateUtil.toFixed.
     */
    public int latitude;
    /**
     * Same units as latitude.
     */
    public int longitude;
    /**
     * System time of the last fix; 0 before the first one.
     */
    public long startTime;
    /**
     * Accuracy level of the last fix: 1 best, 2, 3, 4 unknown; 0 before the first one.
     */
    public volatile byte accuracy;
    /**
     * Course of the last fix in degrees, -1 when there is none.
     */
    public short flags = -1;
    /**
     * The last fix as a map coordinate (x longitude, y latitude); null before the first one.
     */
    public Coordinate location;
    /**
     * Set while a screen follows the position.
     */
    public boolean active;

    public final int getLongitude() {
        return longitude;
    }

    /**
     * True once a position has been received.
     */
    public final synchronized boolean hasFix() {
        // Only location tells whether a fix exists. The lock makes this see a location set by
        // another thread under the same lock.
        return location != null;
    }
}
