package unnamed;

/**
 * Shared image resources of the screens: the background painter made by the assets and the busy
 * icon.
 */
public final class Images {

    /**
     * One shared instance, made when the class loads.
     */
    private static final Images INSTANCE = new Images();

    /** Makes the background; set by the screen manager at start-up. */
    public Assets assets;

    private BackgroundImage background;

    private Images() {
    }

    public static Images getInstance() {
        return INSTANCE;
    }

    /**
     * Made once by the assets; without assets a shaded plain background is used.
     */
    public final synchronized BackgroundImage getBackground() {
        // Synchronized so two threads cannot each create a background.
        if (this.background == null) {
            // Assets are read only on the first call; setting assets after that has no effect.
            this.background = this.assets != null ? this.assets.createBackground() : new SimpleBackgroundImage(true);
        }
        return this.background;
    }

    /** A new busy icon; each waiting screen animates its own. */
    public final Icon getIcon() {
        // A new icon per call, so two screens never share one phase.
        return new Icon();
    }
}
