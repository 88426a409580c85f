package unnamed;

/**
 * Guidance listener that announces the next turn once, when the position comes within the
 * approach distance of it.
 */
public final class HighlightLayer extends Layout implements GuidanceListener {

    /** metres before the turn at which it is announced */
    private static final int APPROACH_DISTANCE = 300;

    private final NavState session;

    public HighlightLayer(SoundConductor tracker, NavState session) {
        super(tracker);
        this.session = session;
        // Registers itself, so the map view drives update().
        this.context.mapView.register(this);
    }

    public final void update() {
        announceStep(this.session);
    }

    protected final int stepEvent(ListItem2 item, int distance) {
        // Returns 3 only in the band above TURN_DISTANCE up to 300 m; both nearer and farther give
        // -1.
        return distance <= APPROACH_DISTANCE && distance > RouteDrawer.TURN_DISTANCE ? 3 : -1;
    }
}
