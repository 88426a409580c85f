package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A route: the places asked for (origin, destination), the places it really starts and ends at
 * (start, end), the path the server returned as map points with the speed on from each and the
 * manoeuvre made there, and the route steps (ListItem2) shown in the summary and in guidance.
 * <p>
 * Step types the route reply uses: 29 the start, 14 straight on, 12 a left turn, 13 a right
 * turn, 27 the arrival.
 */
public final class PositionSource {

    public PlaceData origin;
    public PlaceData destination;
    /** the places the route really starts and ends at */
    public PlaceData start;
    public PlaceData end;
    /** names of origin and destination for route messages */
    public Location2 originLocation;
    public Location2 destinationLocation;
    /** the route start as coordinate text, for the tile prefetch */
    public String position;
    /** the server's route id as a number, 0 when it is none */
    public int id;
    public String routeId;
    /** the id of the route this one replaces when rerouting, -1 for none */
    public int previousRouteId = -1;
    /** the route type (vehicle) it was asked with: 1 pedestrian */
    public int mode;
    /** set once the path is loaded */
    public volatile boolean ready;
    /** set when the route has steps to show */
    public boolean valid;
    public int rerouteReason;
    public RouteIndex routeIndex;
    /** the box around the path, which the map's route overview shows */
    public ViewRect viewRect;

    /**
     * Empty until setPath runs, so pointCount() is 0 before the path arrives.
     */
    private int[] pathX = new int[0];
    private int[] pathY = new int[0];
    /** speed on from each point in km/h */
    private int[] pathSpeed = new int[0];
    /** the manoeuvre at each point, or null */
    private RouteItem[] pathGuide = new RouteItem[0];
    private Vector items = new Vector();

    public PositionSource(PlaceData origin, PlaceData destination) {
        this.origin = origin;
        this.destination = destination;
        this.start = origin;
        this.end = destination;
        if (origin != null) {
            // Replaced by the first path point once setPath has a non-empty path.
            this.position = new Coordinate(origin.getX(), origin.getY()).toString();
        }
    }

    /** True when both places are set and lie at the same point. */
    public static boolean isSame(PlaceData a, PlaceData b) {
        // A missing place never counts as the same, not even when both are null.
        if (a == null || b == null) {
            return false;
        }
        return a.getX() == b.getX() && a.getY() == b.getY();
    }

    /**
     * Takes the path of a route reply (ResponseReader.routePoints and routeNames): a step for
     * each point that has a step type, with the distance from the step before, the length and
     * driving time to the step after, and the road taken on. The route is then ready, and valid
     * when it has steps.
     */
    public final synchronized void setPath(ResponseReader reply) {
        int n = reply.routePoints.size();
        int[] x = new int[n];
        int[] y = new int[n];
        int[] speed = new int[n];
        RouteItem[] guide = new RouteItem[n];
        // metres and seconds along the path up to each point
        int[] metres = new int[n];
        int[] seconds = new int[n];
        for (int i = 0; i < n; i++) {
            int[] point = (int[]) reply.routePoints.elementAt(i);
            x[i] = point[0];
            y[i] = point[1];
            // A speed of 0 or less is taken as 50 km/h, so the time sum below never divides by
            // zero.
            speed[i] = point[3] > 0 ? point[3] : 50;
            // point[2] is the step type. A negative value means the point is not a step.
            if (point[2] >= 0) {
                // routeNames is read at the same index as routePoints, so both must have one entry
                // per point.
                String name = (String) reply.routeNames.elementAt(i);
                guide[i] = new RouteItem(point[2], name != null ? name : "", speed[i]);
                guide[i].iconIndex = ListItem2.toIconIndex(point[2]);
            }
            if (i > 0) {
                int leg = (int) CoordinateUtil.distanceMetres(x[i - 1], y[i - 1], x[i], y[i]);
                metres[i] = metres[i - 1] + leg;
                // Each leg uses the speed of the point it starts from: seconds = metres * 3.6 /
                // km/h, truncated per leg. Example: 500 m at 50 km/h gives 500 * 36 / 500 = 36 s.
                seconds[i] = seconds[i - 1] + leg * 36 / (speed[i - 1] * 10);
            }
        }
        Vector steps = new Vector();
        ListItem2 previous = null;
        for (int i = 0; i < n; i++) {
            if (guide[i] == null) {
                continue;
            }
            // Looks ahead to the next point that is a step. The last step measures to itself, so
            // its length and time are 0.
            int next = i + 1;
            while (next < n && guide[next] == null) {
                next++;
            }
            boolean last = next >= n;
            int to = last ? i : next;
            ListItem2 item = new ListItem2(guide[i].type, guide[i].name, guide[i].iconIndex, 0,
                    last, 0, 0, i, seconds[to] - seconds[i], metres[to] - metres[i], 0, null, null,
                    null);
            // Distance back to the previous step's point. The first step gets 0.
            item.distanceMeters = previous == null ? 0 : metres[i] - metres[previous.dataIndex];
            item.previous = previous;
            if (previous != null) {
                previous.next = item;
            }
            previous = item;
            steps.addElement(item);
        }
        // A path with no points gives a null box. The loop below does not run then, so the null is
        // never used.
        ViewRect box = n > 0 ? new ViewRect(x[0], y[0], x[0], y[0]) : null;
        for (int i = 1; i < n; i++) {
            box.minX = Math.min(box.minX, x[i]);
            box.minY = Math.min(box.minY, y[i]);
            box.maxX = Math.max(box.maxX, x[i]);
            box.maxY = Math.max(box.maxY, y[i]);
        }
        // The new path is stored only after it is fully built, under this object's lock.
        this.viewRect = box;
        this.pathX = x;
        this.pathY = y;
        this.pathSpeed = speed;
        this.pathGuide = guide;
        this.items = steps;
        this.routeId = reply.routeId;
        try {
            // A missing or non-numeric route id gives 0 (NumberFormatException is a
            // RuntimeException).
            this.id = Integer.parseInt(reply.routeId);
        } catch (RuntimeException e) {
            this.id = 0;
        }
        if (n > 0) {
            this.position = new Coordinate(x[0], y[0]).toString();
        }
        // The route texts (length, time, arrival) change with the route.
        FormatIds.detailId++;
        FormatIds.summaryId++;
        this.valid = steps.size() > 0;
        // Set last: ready is volatile, so a thread that sees it true also sees every field written
        // above.
        this.ready = true;
    }

    public final int pointCount() {
        return this.pathX.length;
    }

    /** Longitude of a path point. */
    public final int pointX(int i) {
        return this.pathX[i];
    }

    /** Latitude of a path point. */
    public final int pointY(int i) {
        return this.pathY[i];
    }

    public final int pointSpeed(int i) {
        return this.pathSpeed[i];
    }

    public final RouteItem pointGuide(int i) {
        return this.pathGuide[i];
    }

    /** A walker over the path from its start, for simulation. */
    public final RouteSegment getSegment() {
        // Every call returns a new walker that starts at the first point.
        return new RouteSegment(this);
    }

    /** A walker over the path from its start, for the tile prefetch. */
    public final RouteSegment openPathFinder() {
        return new RouteSegment(this);
    }

    /** The route steps (ListItem2) in order. */
    public final Enumeration elements() {
        return this.items.elements();
    }

    public final boolean hasPreviousRoute() {
        // -1 marks no previous route.
        return this.previousRouteId >= 0;
    }
}
