package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A route: the places asked for (origin, destination), the places the server matched (start,
 * end), the path it returned as map points with their speeds and manoeuvres, and the route steps
 * (ListItem2) shown in the summary and in guidance.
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
    public int id;
    public String routeId;
    public int previousRouteId = -1;
    /** 1 for a simulated route */
    public int mode;
    /** the route type (vehicle) it was asked with */
    public int routeMode;
    /** set once the path is loaded */
    public volatile boolean ready;
    /** set when the route has steps to show */
    public boolean valid;
    public int rerouteReason;

    private int[] pathX = new int[0];
    private int[] pathY = new int[0];
    /** speed along each point in km/h */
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
            this.position = origin.getX() + "," + origin.getY();
        }
    }

    /** True when both places are set and lie at the same point. */
    public static boolean isSame(PlaceData a, PlaceData b) {
        if (a == null || b == null) {
            return false;
        }
        return a.getX() == b.getX() && a.getY() == b.getY();
    }

    /**
     * Sets the path and the steps the route reply gave; the route is then ready, and valid when it
     * has steps. Steps are linked to their neighbours.
     */
    public final synchronized void setPath(int[] x, int[] y, int[] speed, RouteItem[] guide,
            Vector steps) {
        this.pathX = x;
        this.pathY = y;
        this.pathSpeed = speed;
        this.pathGuide = guide;
        this.items = steps;
        ListItem2 previous = null;
        for (int i = 0; i < steps.size(); i++) {
            ListItem2 item = (ListItem2) steps.elementAt(i);
            item.previous = previous;
            if (previous != null) {
                previous.next = item;
            }
            previous = item;
        }
        if (x.length > 0) {
            this.position = x[0] + "," + y[0];
        }
        this.valid = steps.size() > 0;
        this.ready = true;
    }

    public final int pointCount() {
        return this.pathX.length;
    }

    public final int pointX(int i) {
        return this.pathX[i];
    }

    public final int pointY(int i) {
        return this.pathY[i];
    }

    public final int pointSpeed(int i) {
        return (i < this.pathSpeed.length) ? this.pathSpeed[i] : 0;
    }

    public final RouteItem pointGuide(int i) {
        return (i < this.pathGuide.length) ? this.pathGuide[i] : null;
    }

    /** A walker over the path from its start, for simulation. */
    public final RouteSegment getSegment() {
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
        return this.previousRouteId >= 0;
    }
}
