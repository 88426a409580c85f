// Stand-in for JSR-179 javax.microedition.location.Location (a fix replayed from a track file).
package javax.microedition.location;

/** One position fix: coordinates, ground speed in m/s and course in degrees (NaN when unknown). */
public class Location {
    private final QualifiedCoordinates coordinates;
    private final float speed;
    private final float course;

    Location(QualifiedCoordinates coordinates, float speed, float course) {
        this.coordinates = coordinates;
        this.speed = speed;
        this.course = course;
    }

    /** Every fix this stand-in reports comes from a track line and so has coordinates. */
    public boolean isValid() {
        return true;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public float getSpeed() {
        return speed;
    }

    public float getCourse() {
        return course;
    }
}
