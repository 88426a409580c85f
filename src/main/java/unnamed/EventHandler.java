package unnamed;

/**
 * Supplies the phone's hardware keys for activation.
 */
public interface EventHandler {
    /**
     * Failures arrive as exceptions: a wrapped error, or the phone having no keys.
     */
    HardwareKeyCollection fetchKeys() throws WrappedException, NoKeysException;
}
