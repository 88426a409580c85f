package unnamed;

/**
 * Predicate over a pair of integer values.
 */
public interface KeyFilter {
    /** Tests the given pair of values. */
    boolean test(int code, int time);
}
