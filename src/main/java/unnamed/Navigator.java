package unnamed;

/**
 * Reaches the server for the activation: connect now, or restart the program to get a network.
 */
public interface Navigator {
    void connect();

    void restart(boolean now);
}
