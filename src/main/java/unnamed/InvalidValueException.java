package unnamed;

/**
 * Thrown when a required value of a server reply is missing or not a number.
 */
public final class InvalidValueException extends Exception {

    /**
     * Carries no message or cause; the exception type alone reports the failure.
     */
    public InvalidValueException() {
        super();
    }
}
