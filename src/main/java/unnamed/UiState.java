package unnamed;

/**
 * Repaint requests of items that change their look on their own.
 */
public final class UiState {

    private UiState() {
    }

    /** Asks the screen that is shown to paint again. */
    public static void invalidate() {
        // Static, so an item can ask for a repaint without a reference to its screen.
        MenuView.notifyChange();
    }
}
