package unnamed;

/**
 * Marker type; it adds nothing to CommandHandler.
 */
public interface Handler extends CommandHandler {
	
}
