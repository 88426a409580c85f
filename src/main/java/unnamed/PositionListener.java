package unnamed;

public interface PositionListener {
    /**
     * Callback for each new position fix from a location source.
     */
    void onPosition(int lat, int lon, float speed, short heading, short altitude, byte accuracy);
}
