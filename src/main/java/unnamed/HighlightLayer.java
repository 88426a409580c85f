package unnamed;

/**
 * Guidance listener that announces the next turn once, when the position comes within the
 * approach distance of it.
 */
public final class HighlightLayer extends Layout implements Layer2 {

    /** metres before the turn at which it is announced */
    private static final int APPROACH_DISTANCE = 300;

    private final NavState session;

    private ListItem2 announced;

    public HighlightLayer(SoundConductor tracker, NavState session) {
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
        if (distance <= APPROACH_DISTANCE && distance > RouteDrawer.TURN_DISTANCE) {
            this.announced = item;
            this.listener.enqueue(playSound(3, item, distance, next, nextDistance, 0));
        }
    }
}
