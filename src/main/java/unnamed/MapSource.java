package unnamed;

/**
 * Base of the readers that answer map data requests from a local map file (CacheReader).
 */
public abstract class MapSource {
}
