package unnamed;

/**
 * A symbol waiting to be drawn on the map at map coordinates.
 */
public final class Marker2 {

    /**
     * Map coordinates, not screen pixels.
     */
    public int mapX;
    public int mapY;
    public Bitmap symbol;

    public Marker2(int mapX, int mapY, Bitmap symbol) {
        this.mapX = mapX;
        this.mapY = mapY;
        this.symbol = symbol;
    }
}
