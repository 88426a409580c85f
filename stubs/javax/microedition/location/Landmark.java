// Stand-in for JSR-179 javax.microedition.location.Landmark.
package javax.microedition.location;

/**
 * A named place. The callers read back only the name and the coordinates, so the description and
 * address given to the constructor are not kept.
 */
public class Landmark {
    private final String name;
    private final QualifiedCoordinates coordinates;

    /** @throws NullPointerException if name is null */
    public Landmark(String name, String description, QualifiedCoordinates coordinates, AddressInfo addressInfo) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        this.name = name;
        this.coordinates = coordinates;
    }

    public String getName() {
        return name;
    }

    /** @return the coordinates, or null when the landmark has none */
    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }
}
