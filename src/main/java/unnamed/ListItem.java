package unnamed;

/**
 * A row of a result list: its own label (null to use the list's default text), its text and the
 * search descriptor entry (heading) it was found under. A row is a place: the hit lists show it,
 * take it as route origin or destination and mark it on the map; it counts as loaded when its
 * position is known.
 */
public abstract class ListItem implements ImageSource, PlaceData {
    public String label;
    /** Search descriptor id of the hit list the row came in, or -1. */
    public int heading = -1;

    public abstract String getText();

    /** The row's own label. */
    public String getTitle() {
        return label;
    }

    /** The first line of the row: its text. */
    public String getDescription() {
        return getText();
    }

    /** No second line. */
    public String getSubtitle() {
        return null;
    }

    public String getPlaceDescription() {
        return getText();
    }

    public final int getX() {
        return getLongitude();
    }

    public final int getY() {
        return getLatitude();
    }

    /**
     * getCode and getPriority answer the same longitude and latitude as getX and getY.
     */
    public final int getCode() {
        return getLongitude();
    }

    public final int getPriority() {
        return getLatitude();
    }

    public final boolean isLoaded() {
        // A row counts as loaded only when its longitude and latitude make a valid Coordinate.
        return Coordinate.isValid(getLongitude(), getLatitude());
    }
}
