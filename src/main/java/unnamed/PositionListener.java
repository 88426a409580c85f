package unnamed;

public interface PositionListener {
    /**
     * Callback for each new position fix from a location source: the map position (x longitude,
     * y latitude, as a Coordinate), speed in knots, heading in degrees, the source's status and
     * accuracy level (RecordBase.isValid(accuracy, status)).
     */
    void onPosition(int x, int y, float speed, short heading, short status, byte accuracy);
}
