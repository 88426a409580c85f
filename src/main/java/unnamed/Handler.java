package unnamed;

/**
 * Marker type; it adds nothing to Callback2.
 */
public interface Handler extends Callback2 {
	
}
