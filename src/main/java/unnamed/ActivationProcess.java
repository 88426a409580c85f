package unnamed;

/**
 * The running activation with the server; the program holds one and restarts it when the
 * activation data or the server list change.
 */
public interface ActivationProcess {
    /**
     * Starts, or restarts, the activation from its beginning.
     */
    void start();

    /**
     * Ends the activation; a later start runs it again.
     */
    void stop();
}
