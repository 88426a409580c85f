package unnamed;

/**
 * Guidance listener that announces the turn itself when the position reaches it, and the arrival
 * at the end of the route.
 */
public final class RouteDrawer extends Layout implements GuidanceListener {

    /** metres before the turn at which "turn now" is said */
    public static final int TURN_DISTANCE = 40;

    private final NavState session;

    public RouteDrawer(SoundConductor tracker, NavState session) {
        super(tracker);
        this.session = session;
        this.context.mapView.register(this);
    }

    public final void update() {
        announceStep(this.session);
    }

    /** Event 2 says the turn, event 5 the arrival at the last step. */
    protected final int stepEvent(ListItem2 item, int distance) {
        // Beyond 40 metres nothing is said (-1); within them the last step of the route is
        // announced as the arrival and any other step as the turn.
        if (distance > TURN_DISTANCE) {
            return -1;
        }
        return item.isFinal ? 5 : 2;
    }
}
