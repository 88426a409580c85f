package unnamed;

/**
 * Factory for background image instances.
 */
public final class Assets {

    /**
     * Each call returns a new instance built with the flag set to true.
     */
    public final BackgroundImage createBackground() {
        return new SimpleBackgroundImage(true);
    }
}
