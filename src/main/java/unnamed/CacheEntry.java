package unnamed;

/**
 * One entry of the TileIndex: an image id and the byte store record holding it (-1 while the
 * image is still being fetched). Only entries with data are persisted.
 */
public final class CacheEntry {
    public int key;
    public int storeId;
    public boolean persisted;

    public CacheEntry(int key, int storeId) {
        this.key = key;
        this.storeId = storeId;
        update();
    }

    public CacheEntry(int key) {
        this(key, -1);
    }

    /** Marks the entry for saving once it has a store record. */
    public final void update() {
        // Must be called again whenever storeId changes, or persisted keeps its old value.
        this.persisted = this.storeId != -1;
    }
}
