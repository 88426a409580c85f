package unnamed;

/**
 * Base of the map screens: the zoom each map view keeps, the full-screen toggle, and the queries
 * other classes ask about the tracking state (whether a recorded track is active or playing).
 */
public abstract class GameState extends GameScreen {

    /** Map scale kept for the free/tracking view. */
    public float scrollDistance;
    /** Map scale kept for the route view. */
    public float scrollSpeed;

    /**
     * True while tracking (recording or playing back a route) is active.
     */
    public static boolean isActiveState() {
        // Null-safe: returns false until the game and its routing exist, instead of throwing.
        return game != null && game.routing != null && game.routing.isActive();
    }

    /**
     * True while a recorded track is being played back.
     */
    public static boolean isPlaying() {
        // Null-safe like isActiveState: false until the game and its routing exist.
        return game != null && game.routing != null && game.routing.isPlaying();
    }

    /**
     * Leaves the map for the screen it was opened from.
     */
    public final void leaveMap() {
        navigate();
    }

    /**
     * Shows or hides the info panel drawn over the map, so the map can fill the screen.
     */
    public final void toggleFullscreen() {
        // Does nothing until a route view with a navigation screen exists.
        if (game.routeView != null && game.routeView.navigationScreen != null) {
            game.routeView.navigationScreen.toggleVisible();
        }
    }
}
