package unnamed;

/**
 * Decides at start-up whether the program may go on or must first show an activation screen.
 */
public interface ActivationCheck {
    /**
     * True when no activation view is needed; false when one was shown.
     */
    boolean activateNative();

    /**
     * True when the program holds a licence and may go on.
     */
    boolean canProceed();
}
