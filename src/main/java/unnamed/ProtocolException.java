/*
 * A checked exception carrying no message or cause.
 */
package unnamed;

public final class ProtocolException extends Exception {

	public ProtocolException() {
		super();
	}
}
