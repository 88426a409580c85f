package unnamed;

/**
 * A precondition the activation waits on (network reachable, time limit not passed).
 */
public interface Cancellable {
    /**
     * Tries to meet the condition; true when the activation should step on at once.
     */
    boolean poll();

    /**
     * True while the condition has not been tried since it was set up.
     */
    boolean isFinished();
}
