package unnamed;

/**
 * A map file whose header a TileMapReader has checked; the searcher and entry loader read it.
 */
public abstract class MapHeader extends FileHandle {
}
