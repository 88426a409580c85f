package unnamed;

/**
 * The map provider images a reply asks for (TileIndex.requestTiles): data.tileIds lists their ids.
 */
public final class MapRequest {
    public Ids data;

    /** The id list of a MapRequest. */
    public static final class Ids {
        public int[] tileIds;
    }

    /**
     * The array is stored as given, not copied.
     */
    public MapRequest(int[] tileIds) {
        this.data = new Ids();
        this.data.tileIds = tileIds;
    }
}
