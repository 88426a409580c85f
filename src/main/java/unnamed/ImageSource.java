package unnamed;

/**
 * A row of a place list: its texts, its position (x longitude, y latitude) and whether it is
 * shown.
 */
public interface ImageSource {
    String getName();

    String getTitle();

    String getSubtitle();

    String getDescription();

    int getX();

    int getY();

    boolean isLoaded();
}
