package unnamed;

/**
 * Thrown when a server reply cannot be parsed: it is not the expected document or is cut short.
 */
public final class ReaderException extends Exception {

    /**
     * A checked exception, so every caller of a reply parser must handle a bad reply.
     */
    public ReaderException(String message) {
        super(message);
    }
}
