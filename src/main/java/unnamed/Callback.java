/*
 * Receives the user's accept or cancel choice; AlertScreen calls onAccept after OK.
 */
package unnamed;

public interface Callback {
	public void onAccept();
	public void onCancel();
}
