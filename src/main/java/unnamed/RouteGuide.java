package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Follows the position along the active route: on each fix it finds the leg of the path nearest
 * to it, the step ahead and the distances, fills the guidance state, and tells route listeners
 * and the map component's guidance listeners.
 * <p>
 * While guidance runs (start() to stop()), a fix further than OFF_ROUTE metres from the path asks
 * the server for a new route from there to the destination (when the settings reroute
 * automatically), and reaching the last step ends guidance: a route simulation stops, the
 * destination becomes the origin and the route planner (screen 3) shows its arrival dialog.
 */
public final class RouteGuide implements PositionListener {

    /** metres from the path beyond which the position is off the route */
    private static final int OFF_ROUTE = 80;
    /** metres from the last step within which it is reached, at least */
    private static final int ARRIVAL = 30;
    /** rerouting: the reason sent with the new route request, the position left the route */
    private static final int REROUTE_OFF_TRACK = 1;

    private final PlaybackState routing;
    private final Store settingsStore;
    private final Vector listeners = new Vector();
    private boolean running;
    /** the route a new route was asked for, so each departure asks once */
    private PositionSource rerouted;

    public RouteGuide(PlaybackState routing, Store settingsStore) {
        this.routing = routing;
        this.settingsStore = settingsStore;
        routing.register(this);
    }

    public final void register(RouteListener listener) {
        // A listener registered twice is kept once, so it is updated once per notice.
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
                // With no route recorded, the next fix differs from it in follow() and resets the
                // progress.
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
        boolean arrived = false;
        boolean offRoute = false;
        // The guide is locked before the state, as in start(), stop() and reset(), so two threads
        // never wait on each other crosswise.
        synchronized (this) {
            synchronized (state) {
                state.active = true;
                state.speed = (int) this.routing.speedKmh;
                state.heading = heading;
                state.unitSystem = settings.unitSystem;
                state.stamp = System.currentTimeMillis();
                // At least two points are needed to form a leg.
                if (route != null && route.valid && route.pointCount() > 1) {
                    follow(state, route, lat, lon);
                    // The arrival radius grows with speed: km/h times 10/36 gives metres a second,
                    // times 2 the metres of two seconds. At 90 km/h that is 50 m; below 54 km/h
                    // the 30 m floor holds.
                    if (this.running && state.state == 3 && state.currentItem.isFinal
                            && state.distance <= Math.max(ARRIVAL, state.speed * 2 * 10 / 36)) {
                        // Arrived: guidance ends.
                        this.running = false;
                        state.guided = false;
                        state.state = 0;
                        arrived = true;
                    }
                    // Asked once per route: after the request, rerouted is this route, so leaving
                    // the same route again asks nothing until a new route replaces it.
                    offRoute = this.running && state.state == 4 && this.rerouted != route
                            && settings.autoReroute && settings.destination != null;
                } else {
                    state.state = 0;
                }
            }
        }
        // Listeners, arrival and rerouting run only after both locks are released.
        notifyListeners();
        if (arrived) {
            arrive(settings);
        } else if (offRoute) {
            this.rerouted = route;
            reroute(settings, route, lat, lon, heading);
        }
    }

    /**
     * Locates a fix on the route: the nearest leg of the path, the step ahead and the metres to
     * it (distance and distanceLeft), to the step after it or the end (nextDistance), between the
     * two steps (targetDistance) and the seconds left.
     */
    private void follow(NavState state, PositionSource route, int x, int y) {
        // A different route object starts the progress afresh.
        if (state.route != route) {
            state.reset();
            state.guided = this.running;
            state.route = route;
        }
        state.active = true;
        int n = route.pointCount();
        // the nearest leg, and how far along it the fix lies
        int leg = 0;
        int best = Integer.MAX_VALUE;
        int along = 0;
        double cos = Math.cos(CoordinateUtil.fixedToRadians(y));
        for (int i = 0; i + 1 < n; i++) {
            double ax = (route.pointX(i) - x) * cos;
            double ay = route.pointY(i) - y;
            double bx = (route.pointX(i + 1) - x) * cos;
            double by = route.pointY(i + 1) - y;
            double dx = bx - ax;
            double dy = by - ay;
            double len2 = dx * dx + dy * dy;
            // A leg of two equal points would divide by zero, so it counts as its start point.
            // Clamping t to 0..1 keeps the nearest point on the leg, at an end when the fix lies
            // beyond it.
            double t = (len2 == 0) ? 0 : -(ax * dx + ay * dy) / len2;
            t = Math.max(0, Math.min(1, t));
            double px = ax + t * dx;
            double py = ay + t * dy;
            int d = (int) (Math.sqrt(px * px + py * py) * 0.009330692);
            // The strict comparison keeps the earlier leg when two are equally near.
            if (d < best) {
                best = d;
                leg = i;
                // Metres from the start of the leg to the nearest point, measured along the leg.
                along = (int) (t * metres(route, i, i + 1));
            }
        }
        // 4 marks off the route and 3 on it; onPosition() reads these for rerouting and arrival.
        state.state = (best > OFF_ROUTE) ? 4 : 3;

        // the step ahead: the first one past the start of the leg
        ListItem2 current = null;
        ListItem2 last = null;
        Enumeration e = route.elements();
        while (e.hasMoreElements()) {
            ListItem2 item = (ListItem2) e.nextElement();
            last = item;
            if (current == null && item.dataIndex > leg) {
                current = item;
            }
        }
        // Past the last step's point no step lies ahead, so the last one is kept.
        if (current == null) {
            current = last;
        }
        // With the fix past that last step, metres() gives 0 and the difference would go negative,
        // hence the floor.
        int toStep = Math.max(0, metres(route, leg, current.dataIndex) - along);
        int toEnd = Math.max(0, metres(route, leg, n - 1) - along);
        ListItem2 next = current.next;
        state.currentItem = current;
        state.nextItem = next;
        state.distance = toStep;
        state.distanceLeft = toStep;
        state.targetDistance = current.lengthMeters;
        state.nextDistance = (next != null) ? toStep + current.lengthMeters : toEnd;
        state.nextStep = new HintItem(current.type, current.groupId);
        state.routeItem = route.pointGuide(current.dataIndex);
        state.primaryText = current.roadName;
        state.secondaryText = (next != null) ? next.roadName : "";
        state.hasSecondary = next != null;
        state.boardData = current.startPos;
        state.laneBoard = current.endPos;
        state.hasBoards = current.startPos != null;
        state.hasLane = current.endPos != null;
        // A floor of 5 km/h keeps a standing fix from dividing by zero. 1000 m reads as 720 s at
        // rest, and as 100 s at 36 km/h.
        int speed = Math.max(state.speed, 5);
        state.time = toEnd * 36 / (speed * 10);
        state.status = 1;
    }

    /** Metres along the path from point a to point b. */
    private static int metres(PositionSource route, int a, int b) {
        int sum = 0;
        // Stops at the last point even if b lies beyond it; when a is not below b, the result is
        // 0.
        for (int i = a; i < b && i + 1 < route.pointCount(); i++) {
            // Each segment is truncated to whole metres before adding.
            sum += (int) CoordinateUtil.distanceMetres(route.pointX(i), route.pointY(i),
                    route.pointX(i + 1), route.pointY(i + 1));
        }
        return sum;
    }

    /**
     * The end of the route: a route simulation stops (the GPS takes over again), the destination
     * is where the user is, and the route planner, finding origin and destination the same place,
     * shows its arrival dialog.
     */
    private void arrive(NavigationSettings settings) {
        this.routing.resume();
        settings.enabled = false;
        settings.setOrigin(settings.destination);
        if (settings.navigator != null) {
            settings.navigator.switchTo(3, false);
        }
    }

    /**
     * Asks the server, in the background, for a new route from the position to the destination;
     * it replaces the route followed once it arrives (HttpPostRequest, request type 5).
     */
    private void reroute(NavigationSettings settings, PositionSource left, int x, int y,
            short heading) {
        settings.setOrigin(new SavedPlace(settings.context.getString((short) 677), "", y, x,
                heading));
        final PositionSource route = settings.buildRoute(false);
        // The new request names the route that was left and the reason.
        route.previousRouteId = left.id;
        route.rerouteReason = REROUTE_OFF_TRACK;
        this.settingsStore.schedule(new BackgroundTask(0) {
            public final void execute() throws Exception {
                HttpPostRequest.send(5, route);
            }
        }, 0);
    }

    private void notifyListeners() {
        RouteListener[] targets;
        // Vector locks itself in addElement, so the copy taken under the same lock is consistent.
        // updateView then runs without the lock held, so a listener may register from there.
        synchronized (this.listeners) {
            targets = new RouteListener[this.listeners.size()];
            this.listeners.copyInto(targets);
        }
        for (int i = 0; i < targets.length; i++) {
            targets[i].updateView();
        }
        // The route view's map may be null.
        MapView2 view = NavigationSettings.getInstance().routeView.mapView;
        if (view != null) {
            view.updateLayers();
        }
    }
}
