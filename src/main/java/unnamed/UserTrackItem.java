package unnamed;

/**
 * A position report for the server's user tracking: a text and the position (longitude,
 * latitude) with its accuracy level and a kind.
 */
public final class UserTrackItem {
    public final String text;
    public final int longitude;
    public final int latitude;
    public final int accuracy;
    public final short kind;
    public final long time;

    public UserTrackItem(String text, int longitude, int latitude, int accuracy, short kind) {
        this.text = text;
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
        this.kind = kind;
        this.time = System.currentTimeMillis();
    }
}
