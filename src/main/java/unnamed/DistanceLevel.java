/*
 * A single distance step and whether a marker has already claimed it.
 */
package unnamed;

public final class DistanceLevel {
    public int distance;
    public boolean used;

    public DistanceLevel(DistanceMarkerLayer owner, int distance) {
        this.distance = distance;
        used = false;
    }
}
