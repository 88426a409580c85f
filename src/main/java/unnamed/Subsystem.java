package unnamed;

/**
 * Marker for a service the application picks at start-up, such as the storage backend.
 */
public interface Subsystem {
}
