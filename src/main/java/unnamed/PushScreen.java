package unnamed;

/**
 * Background task that writes the current settings to the record store, so the slow save does
 * not hold up the screen that asked for it.
 */
public final class PushScreen implements Runnable {
    private final NavigationSettings game;
    private final ByteStore storage;

    public PushScreen(NavigationSettings game, ByteStore storage) {
        this.game = game;
        this.storage = storage;
    }

    public final void run() {
        // Saves the settings as they are when this runs, not as they were when the task was made.
        this.storage.saveSettings(this.game);
    }
}
