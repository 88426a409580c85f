package unnamed;

/**
 * Placement data of one label slot of a zone (DataSource.getData): amount orders the labels.
 */
public final class TileData {
    public long amount;

    /**
     * Stored as given; no range is checked.
     */
    public TileData(long amount) {
        this.amount = amount;
    }
}
