package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Follows the position along the active route: on each fix it finds the nearest path point, the
 * step ahead and the distances, fills the guidance state, and tells route listeners and the map
 * component's guidance listeners. A fix further than OFF_ROUTE metres from the path marks the
 * state off the route; reaching the last step ends guidance.
 */
public final class RouteGuide implements PositionListener {

    /** metres from the path beyond which the position is off the route */
    private static final int OFF_ROUTE = 80;

    private final PlaybackState routing;
    private final Store settingsStore;
    private final Vector listeners = new Vector();
    private boolean running;

    public RouteGuide(PlaybackState routing, Store settingsStore) {
        this.routing = routing;
        this.settingsStore = settingsStore;
        routing.register(this);
    }

    public final void register(RouteListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.addElement(listener);
        }
    }

    public final synchronized void start() {
        this.running = true;
        NavState state = NavigationSettings.getInstance().session;
        if (state != null) {
            synchronized (state) {
                state.guided = true;
            }
        }
    }

    public final synchronized void stop() {
        this.running = false;
        NavState state = NavigationSettings.getInstance().session;
        if (state != null) {
            synchronized (state) {
                state.guided = false;
                state.state = 0;
            }
        }
        notifyListeners();
    }

    /**
     * Forgets the progress along the route, so the next fix is located afresh: called when the
     * position source changes between the GPS and the route simulation.
     */
    public final synchronized void reset() {
        NavState state = NavigationSettings.getInstance().session;
        if (state != null) {
            synchronized (state) {
                state.route = null;
            }
        }
    }

    public final synchronized boolean isRunning() {
        return this.running;
    }

    public final void onPosition(int lat, int lon, float speed, short heading, short status,
            byte accuracy) {
        NavigationSettings settings = NavigationSettings.getInstance();
        NavState state = settings.session;
        PositionSource route = settings.activeRoute;
        if (state == null) {
            return;
        }
        synchronized (state) {
            state.active = true;
            state.speed = (int) this.routing.speedKmh;
            state.heading = heading;
            state.stamp = System.currentTimeMillis();
            if (route != null && route.valid && route.pointCount() > 0) {
                follow(state, route, lat, lon);
            } else {
                state.state = 0;
            }
        }
        notifyListeners();
    }

    private void follow(NavState state, PositionSource route, int x, int y) {
        if (state.route != route) {
            state.reset();
            state.guided = this.running;
            state.route = route;
        }
        state.active = true;
        int n = route.pointCount();
        int nearest = 0;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            int d = metres(x, y, route.pointX(i), route.pointY(i));
            if (d < best) {
                best = d;
                nearest = i;
            }
        }
        state.state = (best > OFF_ROUTE) ? 4 : 3;

        ListItem2 current = null;
        ListItem2 last = null;
        Enumeration e = route.elements();
        while (e.hasMoreElements()) {
            ListItem2 item = (ListItem2) e.nextElement();
            last = item;
            if (current == null && item.dataIndex > nearest) {
                current = item;
            }
        }
        if (current == null) {
            current = last;
        }
        int toStep = best + along(route, nearest, Math.max(nearest, current.dataIndex));
        int toEnd = best + along(route, nearest, n - 1);
        state.currentItem = current;
        state.nextItem = current.next;
        state.distance = toStep;
        state.distanceLeft = toEnd;
        state.targetDistance = current.getLength();
        state.nextDistance = (current.next != null)
                ? along(route, current.dataIndex, Math.max(current.dataIndex, current.next.dataIndex))
                : 0;
        state.nextStep = new HintItem(current.type, current.groupId);
        state.routeItem = route.pointGuide(Math.min(n - 1, Math.max(0, current.dataIndex)));
        state.primaryText = current.roadName;
        state.secondaryText = (current.next != null) ? current.next.roadName : null;
        state.hasSecondary = state.secondaryText != null;
        state.boardData = current.startPos;
        state.laneBoard = current.endPos;
        state.hasBoards = current.startPos != null;
        state.hasLane = current.endPos != null;
        int speed = Math.max(state.speed, 5);
        state.time = toEnd * 36 / (speed * 10);
        state.status = 1;
        if (current.isFinal && toStep < 20 && this.running) {
            // Arrived: guidance ends.
            this.running = false;
            state.guided = false;
        }
    }

    /** Metres along the path from point a to point b. */
    private static int along(PositionSource route, int a, int b) {
        int sum = 0;
        for (int i = a; i < b && i + 1 < route.pointCount(); i++) {
            sum += metres(route.pointX(i), route.pointY(i), route.pointX(i + 1), route.pointY(i + 1));
        }
        return sum;
    }

    private static int metres(int x1, int y1, int x2, int y2) {
        return (int) CoordinateUtil.distanceMetres(y1, x1, y2, x2);
    }

    private void notifyListeners() {
        RouteListener[] targets;
        synchronized (this.listeners) {
            targets = new RouteListener[this.listeners.size()];
            this.listeners.copyInto(targets);
        }
        for (int i = 0; i < targets.length; i++) {
            targets[i].updateView();
        }
        MapView2 view = NavigationSettings.getInstance().routeView.mapView;
        if (view != null) {
            view.updateLayers();
        }
    }
}
