package unnamed;

/**
 * Guidance listener registered on the map component; update() runs after each position or route
 * change.
 */
public interface GuidanceListener extends Updatable {
}
