package unnamed;

/**
 * Walks the points of a route path. The fields describe the current leg: its start (x, y), its
 * heading in degrees, its length and the distance covered before it, both in map units, the speed
 * along it and the manoeuvre at its start.
 */
public final class RouteSegment {

    public int x;
    public int y;
    public SegmentGrid grid;
    public RouteItem guide;
    public double heading;
    public int length;
    public int distance;
    public int speed;

    private final PositionSource route;
    private int index;
    private boolean newStep;

    public RouteSegment(PositionSource route) {
        this.route = route;
        this.index = 0;
        load();
    }

    private void load() {
        int n = this.route.pointCount();
        if (this.index >= n) {
            return;
        }
        this.x = this.route.pointX(this.index);
        this.y = this.route.pointY(this.index);
        this.speed = this.route.pointSpeed(this.index);
        RouteItem g = this.route.pointGuide(this.index);
        this.newStep = g != null && g != this.guide;
        if (g != null) {
            this.guide = g;
        }
        if (this.index + 1 < n) {
            int dx = this.route.pointX(this.index + 1) - this.x;
            int dy = this.route.pointY(this.index + 1) - this.y;
            this.length = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
            // 0 degrees is north (+y), 90 east (+x).
            double deg = Math.toDegrees(Math.atan2(dx, dy));
            this.heading = (deg < 0) ? deg + 360 : deg;
        } else {
            this.length = 0;
        }
    }

    public final int speed() {
        return this.speed;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final int getStartX() {
        return this.x;
    }

    public final int getStartY() {
        return this.y;
    }

    /** True while a leg starts at the current point. */
    public final boolean hasNext() {
        return this.index < this.route.pointCount() - 1;
    }

    /** True while points remain after the current one. */
    public final boolean hasMore() {
        return this.index < this.route.pointCount() - 1;
    }

    /** True when the current point starts a new manoeuvre. */
    public final boolean isNewStep() {
        return this.newStep;
    }

    /** Moves to the next point; with skipSteps, past points of the same manoeuvre as well. */
    public final void advance(boolean skipSteps) {
        do {
            if (!hasMore()) {
                return;
            }
            this.distance += this.length;
            this.index++;
            load();
        } while (skipSteps && !this.newStep);
    }

    /** Unlocking releases the current point: the walker moves on to the next one. */
    public final void setLocked(boolean locked) {
        if (!locked) {
            advance(false);
        }
    }
}
