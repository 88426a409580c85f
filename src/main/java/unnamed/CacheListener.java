package unnamed;

/**
 * Told when a map file's header has been checked; isReady tells a CacheReader in its loading
 * state whether it may already take requests.
 */
public interface CacheListener {

    boolean isReady();

    void onHeaderChecked(TileMapReader reader, MapHeader header);
}
