package unnamed;

/**
 * Guidance listener that announces the turn itself when the position reaches it, and the arrival
 * at the end of the route.
 */
public final class RouteDrawer extends Layout implements Layer2 {

    /** metres before the turn at which "turn now" is said */
    public static final int TURN_DISTANCE = 40;

    private final NavState session;

    private ListItem2 announced;

    public RouteDrawer(SoundConductor tracker, NavState session) {
        super(tracker);
        this.session = session;
        this.context.mapView.register(this);
    }

    public final void update() {
        ListItem2 item;
        int distance;
        ListItem2 next;
        int nextDistance;
        synchronized (this.session) {
            if (this.session.state != 3 || this.session.paused) {
                return;
            }
            item = this.session.currentItem;
            distance = this.session.distance;
            next = this.session.nextItem;
            nextDistance = this.session.nextDistance;
        }
        if (item == null || item == this.announced) {
            return;
        }
        if (distance <= TURN_DISTANCE) {
            this.announced = item;
            // Event 2 says the turn, event 5 the arrival at the last step.
            int event = item.isFinal ? 5 : 2;
            this.listener.enqueue(playSound(event, item, distance, next, nextDistance, 0));
        }
    }
}
