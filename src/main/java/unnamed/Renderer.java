package unnamed;

/**
 * The GUI side of the page cursor (MapMidlet): MIDletBoot.createRenderer builds it and the cursor
 * keeps it as its renderer.
 */
public interface Renderer {
    /** Shows a message for the user. */
    void showMessage(String message);
}
