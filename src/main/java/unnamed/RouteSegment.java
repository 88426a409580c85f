package unnamed;

/**
 * Walks the points of a route path, from its first point to one step past its last. The fields
 * describe the current point and the leg that ends there: x and y are the point in metres east
 * and north of the path's first point (the frame the route simulation moves in, converted back by
 * fromLocalX/fromLocalY), heading is the leg's direction in radians (0 north, pi/2 east), length
 * and distance its length in metres, speed the speed in km/h on from the point, and guide the
 * last manoeuvre passed.
 */
public final class RouteSegment {

    /** fixed-point map units (CoordinateUtil.toFixed) per metre north */
    private static final double UNITS_PER_METRE = 1.19304647111E07 / 111319.49;

    public int x;
    public int y;
    /** not used: the path has one frame, see fromLocalX */
    public SegmentGrid grid;
    public RouteItem guide;
    public double heading;
    public int length;
    public int distance;
    public int speed;

    private final PositionSource route;
    private final int originX;
    private final int originY;
    /** map units per metre east at the path's latitude */
    private final double unitsPerMetreX;
    private int index;
    private boolean newStep;

    public RouteSegment(PositionSource route) {
        this.route = route;
        int n = route.pointCount();
        // An empty path gets origin 0,0 and loads no point.
        this.originX = (n > 0) ? route.pointX(0) : 0;
        this.originY = (n > 0) ? route.pointY(0) : 0;
        double cos = Math.cos(CoordinateUtil.fixedToRadians(this.originY));
        // The cosine is held at 0.01 or more so the east scale stays finite near the poles. At 60
        // degrees latitude cos is 0.5, so a metre east is twice as many map units as a metre
        // north.
        this.unitsPerMetreX = UNITS_PER_METRE / Math.max(cos, 0.01);
        this.index = 0;
        load();
    }

    private void load() {
        int n = this.route.pointCount();
        // An empty path leaves every field at its default.
        if (n == 0) {
            return;
        }
        if (this.index >= n) {
            // one step past the end: the last point again, with no leg
            this.length = 0;
            this.distance = 0;
            this.newStep = false;
            return;
        }
        // The previous point is kept so the leg to the new point can be measured.
        int px = this.x;
        int py = this.y;
        this.x = toLocalX(this.route.pointX(this.index));
        this.y = toLocalY(this.route.pointY(this.index));
        this.speed = this.route.pointSpeed(this.index);
        RouteItem g = this.route.pointGuide(this.index);
        // guide keeps the last manoeuvre passed, while newStep is true only at a point that
        // carries one.
        this.newStep = g != null;
        if (g != null) {
            this.guide = g;
        }
        if (this.index > 0) {
            int dx = this.x - px;
            int dy = this.y - py;
            // Squaring in double keeps long legs from overflowing int.
            this.length = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
            // heading clockwise from north (y), in [0, 2 pi); CLDC's Math has no atan2
            double h = (dy == 0) ? Math.PI / 2 : GeometryMath.arctan((float) dx / dy);
            if (dy < 0) {
                h += Math.PI;
            } else if (dx < 0 && dy != 0) {
                h += 2 * Math.PI;
            } else if (dx < 0) {
                h = 3 * Math.PI / 2;
            }
            this.heading = h;
        } else {
            this.length = 0;
        }
        // distance starts as the whole leg length.
        this.distance = this.length;
    }

    private int toLocalX(int mapX) {
        // Rounds to the nearest metre.
        return (int) Math.floor((mapX - this.originX) / this.unitsPerMetreX + 0.5);
    }

    private int toLocalY(int mapY) {
        return (int) Math.floor((mapY - this.originY) / UNITS_PER_METRE + 0.5);
    }

    /** The map x (longitude) of a point x metres east of the path's first point. */
    public final int fromLocalX(int localX) {
        // Truncates, so a round trip through toLocalX is only good to about a metre.
        return this.originX + (int) (localX * this.unitsPerMetreX);
    }

    /** The map y (latitude) of a point y metres north of the path's first point. */
    public final int fromLocalY(int localY) {
        return this.originY + (int) (localY * UNITS_PER_METRE);
    }

    public final int speed() {
        return this.speed;
    }

    public final int getSpeed() {
        return this.speed;
    }

    /** The map x (longitude) of the current point. */
    public final int getStartX() {
        // Past the end this reads the last point.
        return this.route.pointX(Math.min(this.index, this.route.pointCount() - 1));
    }

    /** The map y (latitude) of the current point. */
    public final int getStartY() {
        return this.route.pointY(Math.min(this.index, this.route.pointCount() - 1));
    }

    /** True while the walker is on a point of the path. */
    public final boolean hasNext() {
        return this.index < this.route.pointCount();
    }

    /**
     * True until the walker has stepped past the end: the step past the last point still counts,
     * so a walk that ends a leg at the last point gets that leg.
     */
    public final boolean hasMore() {
        return this.index <= this.route.pointCount();
    }

    /** True when the current point starts a new manoeuvre. */
    public final boolean isNewStep() {
        return this.newStep;
    }

    /** Moves to the next point; with skipSteps, on to the next manoeuvre. */
    public final void advance(boolean skipSteps) {
        do {
            // index stops at pointCount + 1, and further calls do nothing.
            if (this.index > this.route.pointCount()) {
                return;
            }
            this.index++;
            load();
        } while (skipSteps && !this.newStep && hasNext());
    }

    /** Unlocking releases the current point: the walker moves on to the next one. */
    public final void setLocked(boolean locked) {
        // Locking has no effect.
        if (!locked) {
            advance(false);
        }
    }
}
