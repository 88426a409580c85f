// Stand-in for JSR-179 javax.microedition.location.QualifiedCoordinates.
package javax.microedition.location;

/** Coordinates with accuracies in metres (NaN when unknown). */
public class QualifiedCoordinates extends Coordinates {
    private final float horizontalAccuracy;

    /** @throws IllegalArgumentException for out-of-range coordinates or a negative accuracy */
    public QualifiedCoordinates(double latitude, double longitude, float altitude,
                                float horizontalAccuracy, float verticalAccuracy) {
        super(latitude, longitude, altitude);
        if (horizontalAccuracy < 0.0f || verticalAccuracy < 0.0f) {
            throw new IllegalArgumentException("negative accuracy");
        }
        // verticalAccuracy is dropped; JSR-179 keeps it for getVerticalAccuracy.
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }
}
