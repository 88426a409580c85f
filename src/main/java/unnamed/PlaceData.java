package unnamed;

/**
 * A place the route planner and the place screens work with: a name, a description and a
 * position. Implemented by saved positions and by favourites.
 */
public interface PlaceData {
    /**
     * PositionSource.isSame compares places by getX and getY only, never by name or description.
     */
    String getName();

    String getPlaceDescription();

    /**
     * The longitude that a copy of this place is created with.
     */
    int getCode();

    /**
     * The latitude that a copy of this place is created with.
     */
    int getPriority();

    /**
     * Longitude, the horizontal map position.
     */
    int getX();

    /**
     * Latitude, the vertical map position.
     */
    int getY();

    int getLatitude();

    int getLongitude();
}
