/*
 * Tests a pair of ints and returns a boolean, with the condition defined by implementations.
 */
package unnamed;

public interface IntPairPredicate {
    boolean test(int a, int b);
}
