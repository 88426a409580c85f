package unnamed;

/**
 * A position report for the server's user tracking (Screen.sendMessage): a text and the
 * position (longitude, latitude) with its accuracy level, the course in degrees (-1 none) and the
 * time it was made. It goes out as an item of a user_track_add_request.
 */
public final class UserTrackItem {
    public final String text;
    public final int longitude;
    public final int latitude;
    public final int accuracy;
    /**
     * Degrees; -1 means no course.
     */
    public final short course;
    public final long time;

    public UserTrackItem(String text, int longitude, int latitude, int accuracy, short course) {
        this.text = text;
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
        this.course = course;
        // The time is taken when the item is made, in milliseconds since the epoch, not when it is
        // sent.
        this.time = System.currentTimeMillis();
    }
}
