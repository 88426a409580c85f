package unnamed;

/**
 * What a hardware-key collector may consult besides the system properties; nothing is needed
 * where the program passes none.
 */
public interface CollectorContext {
}
