package unnamed;

/**
 * Base of the screens where the user types one value: submitting keeps the value and returns to
 * the screen the entry was opened from; back returns without it.
 */
public abstract class ValueInputScreen extends BaseScreen {

    /** The value last submitted. */
    public String value;

    /**
     * Back leaves value as it was last submitted.
     */
    public final void goBack() {
        navigate();
    }

    public void submitValue(String value) {
        // Stored before navigating, so the screen returned to can read it.
        this.value = value;
        navigate();
    }
}
