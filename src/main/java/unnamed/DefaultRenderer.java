package unnamed;

/**
 * The renderer of the MIDlet GUI: shows the page cursor's messages as a dialog over the current
 * screen, with the shared no-op listener to close it.
 */
public final class DefaultRenderer implements Renderer {
    private final MapMidlet cursor;

    public DefaultRenderer(MapMidlet cursor) {
        this.cursor = cursor;
    }

    public final void showMessage(String message) {
        BaseScreen4 navigator = BaseScreen.navigator;
        // A message arriving before the navigator screen exists is dropped, not queued.
        if (navigator == null) {
            return;
        }
        Layer dialog = NodeFactory.getInstance().create("", message, AlertType2.INSTANCE, true);
        navigator.showMessage(dialog);
    }
}
