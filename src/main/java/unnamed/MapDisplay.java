package unnamed;

/**
 * The display the map is shown on.
 */
public final class MapDisplay {
}
