package unnamed;

/**
 * Guidance listener that announces leaving the route (event 6) once per departure.
 */
public final class TrackerListener extends Layout implements GuidanceListener {

    /** NavState.state while the position is off the route */
    public static final int STATE_OFF_ROUTE = 4;

    private boolean offRoute;

    public TrackerListener(SoundConductor tracker) {
        super(tracker);
        this.context.mapView.register(this);
    }

    public final void update() {
        NavState session = this.context.session;
        // Without a session, offRoute keeps its last value.
        if (session == null) {
            return;
        }
        boolean off = session.state == STATE_OFF_ROUTE;
        // Only the change from on route to off route plays event 6. Staying off plays nothing;
        // coming back re-arms it.
        if (off && !this.offRoute) {
            this.listener.enqueue(playSound(6, session.currentItem, session.distance, null, 0, 0));
        }
        this.offRoute = off;
    }
}
