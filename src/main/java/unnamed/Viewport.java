package unnamed;

/**
 * Map projection: the centre in map coordinates, the scale (metres per pixel), the rotation and
 * the mapping between map and screen coordinates. Map coordinates are ints, x the longitude and y
 * the latitude in MC2 units (2^32 to the full circle); a unit of x is shortened by the cosine of
 * the latitude of the centre so the map keeps its shape. The centre is kept as a long so views
 * near the edge of the int range can be shifted by a whole span.
 */
public final class Viewport {

    /** MC2 units of latitude in a metre */
    private static final float UNITS_PER_METRE = 107.17f;
    /** MC2 units in a degree */
    private static final double UNITS_PER_DEGREE = 11930464.7111;

    /** smallest and largest scale the map zooms to */
    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 24000f;

    public int zoom;
    public float scale;
    /** half diagonal of the view in map units, set by update() */
    public float radius;
    /** the cosine of the latitude of the centre, set by update() */
    private float cosLat = 1f;
    /** extra pixels around the view counted into getTiles() */
    public int padding;
    /** rotation and scale matrix {cos/s, sin/s, -sin/s, cos/s}, s map units per pixel */
    public float[] projection = new float[4];
    public int bottomLip;
    public int verticalOffset;
    /** frame counter: each beginFrame() starts a new render state */
    public int renderState;
    public boolean ready;
    public boolean centerLocked;
    /** set while the zoom follows the speed */
    public boolean autoZoom = true;

    private final LayoutHelper layout;
    private long centerX;
    private long centerY;
    private float angle;
    private boolean enabled = true;
    private boolean dirty = true;
    private int[] bounds = new int[4];
    private int[] tiles = new int[4];

    public Viewport(LayoutHelper layout, float scale, int[] center, float angle) {
        this.layout = layout;
        this.scale = scale;
        this.centerX = center[0];
        this.centerY = center[1];
        this.angle = angle;
        // The zoom level is derived from the scale and kept in step by every zoom method.
        this.zoom = MapView2.scaleToZoom(scale);
    }

    public final long getCenterX() {
        return this.centerX;
    }

    public final long getCenterY() {
        return this.centerY;
    }

    public final void setCenter(long x, long y) {
        this.centerX = x;
        this.centerY = y;
        this.dirty = true;
    }

    public final void setCenter(int x, int y) {
        setCenter((long) x, (long) y);
    }

    public final void setCenterLocked(boolean locked) {
        this.centerLocked = locked;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The map angle in radians; pi/2 is north up. */
    public final void setAngle(float angle) {
        // An equal angle does not mark the view dirty.
        if (angle != this.angle) {
            this.angle = angle;
            this.dirty = true;
        }
    }

    /** Sets the angle from a compass heading in degrees, so the heading points up. */
    public final void setHeading(float heading) {
        // A heading of 0 gives pi/2 (north up); 90 gives pi.
        setAngle((float) (Math.PI / 2 + Math.toRadians(heading)));
    }

    public final void setZoom(int zoom) {
        this.zoom = zoom;
        this.scale = MapView2.zoomToScale(zoom);
        this.dirty = true;
    }

    /** The zoom mode: 0 lets the zoom follow the speed, 1 keeps it where the user set it. */
    public final void setZoomLevel(int mode) {
        // Any mode other than 0 keeps the zoom fixed.
        this.autoZoom = mode == 0;
    }

    public final void zoomIn() {
        if (this.scale > MIN_SCALE) {
            // Each step divides or multiplies the scale by 1.25 (10, 8, 6.4) and clamps it to
            // MIN_SCALE..MAX_SCALE; 20000 zoomed out gives 24000, not 25000.
            this.scale = Math.max(MIN_SCALE, this.scale / 1.25f);
            this.zoom = MapView2.scaleToZoom(this.scale);
            this.dirty = true;
        }
    }

    public final void zoomOut() {
        if (this.scale < MAX_SCALE) {
            this.scale = Math.min(MAX_SCALE, this.scale * 1.25f);
            this.zoom = MapView2.scaleToZoom(this.scale);
            this.dirty = true;
        }
    }

    /**
     * One zoom step that keeps the map point (x, y), shown at screen offset (dx, dy) from the
     * centre, at the same place on the screen.
     */
    public final void zoom(boolean out, long x, long y, int dx, int dy) {
        if (out) {
            zoomOut();
        } else {
            zoomIn();
        }
        // The new scale has to be in the projection before the offset is turned into map units.
        // The centre is then moved so (x, y) stays at (dx, dy).
        update();
        long[] offset = toMapDelta(dx, dy);
        setCenter(x - offset[0], y - offset[1]);
    }

    /** Moves the centre by one step of screen pixels in the given direction. */
    public final void pan(int dx, int dy) {
        // One sixteenth of the view width, at least 1 pixel; 240 pixels wide gives steps of 15.
        int step = Math.max(1, this.layout.width >> 4);
        long[] delta = toMapDelta(dx * step, dy * step);
        setCenter(this.centerX + delta[0], this.centerY + delta[1]);
    }

    public final void invalidate() {
        this.dirty = true;
    }

    /** Back to the default north-up view at the current centre. */
    public final void reset() {
        // The centre and scale are kept.
        this.angle = (float) (Math.PI / 2);
        this.verticalOffset = 0;
        this.centerLocked = false;
        this.dirty = true;
        update();
    }

    /** Forgets the tile bounds so the next update() recomputes them. */
    public final void clear() {
        this.ready = false;
        // New arrays, not zeroed in place, so arrays handed out earlier keep their values.
        this.bounds = new int[4];
        this.tiles = new int[4];
        this.dirty = true;
    }

    public final void beginFrame() {
        this.renderState++;
    }

    /**
     * Recomputes projection and bounds when something changed. Returns true when they changed.
     */
    public final boolean update() {
        // While disabled, the old projection stays and dirty stays set, so the first update after
        // enabling recomputes.
        if (!this.dirty || !this.enabled) {
            return false;
        }
        this.dirty = false;
        // The angle is stored with pi/2 as north up, so this gives a rotation of 0 for north up.
        double a = this.angle - Math.PI / 2;
        float cos = (float) Math.cos(a);
        float sin = (float) Math.sin(a);
        // The latitude in degrees of the centre. Its cosine is floored at 0.05 so x stretches at
        // most 20 times near the poles.
        this.cosLat = (float) Math.max(0.05, Math.cos(Math.toRadians(this.centerY / UNITS_PER_DEGREE)));
        // Map units per pixel: a scale of 2 metres per pixel gives 214.34.
        float units = this.scale * UNITS_PER_METRE;
        this.projection[0] = cos / units;
        this.projection[1] = sin / units;
        this.projection[2] = -sin / units;
        this.projection[3] = cos / units;
        int hw = this.layout.width >> 1;
        int hh = this.layout.height >> 1;
        // For a 240x320 view, hw = 120 and hh = 160, so the radius is 200 pixels times units.
        this.radius = (float) Math.sqrt((double) (hw * hw + hh * hh)) * units;
        this.bounds = boundsFor(this.radius);
        // Padding is in pixels and is turned into map units here.
        this.tiles = boundsFor(this.radius + this.padding * units);
        this.ready = true;
        return true;
    }

    private int[] boundsFor(float r) {
        // The x extent grows by 1/cosLat: at 60 degrees, the cosine 0.5 doubles it.
        long rx = (long) (r / this.cosLat);
        // Clamped, so a centre near the edge of the int range still gives int bounds.
        return new int[] {clamp(this.centerX - rx), clamp(this.centerX + rx),
                clamp(this.centerY - (long) r), clamp(this.centerY + (long) r)};
    }

    private static int clamp(long v) {
        if (v < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        if (v > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) v;
    }

    /** {minX, maxX, minY, maxY} of the map area the view shows. */
    public final int[] getBounds() {
        update();
        // This is the internal array. update() replaces it and never writes into it, so a caller's
        // copy stays as it was.
        return this.bounds;
    }

    /** Like getBounds() but widened by the padding, for tile requests. */
    public final int[] getTiles() {
        update();
        return this.tiles;
    }

    /** Screen position of a map point. */
    public final int[] toScreen(int x, int y) {
        update();
        // The difference is taken in long and then in double, so it cannot overflow for any
        // centre.
        double dx = (x - this.centerX) * (double) this.cosLat;
        double dy = y - this.centerY;
        int sx = (int) (dx * this.projection[0] + dy * this.projection[1]);
        int sy = (int) (dx * this.projection[2] + dy * this.projection[3]);
        // Screen y grows downwards, so sy is subtracted; verticalOffset moves the centre down.
        return new int[] {(this.layout.width >> 1) + sx,
                (this.layout.height >> 1) - sy + this.verticalOffset};
    }

    /**
     * Map position of the point at the given screen offset from the map centre, so a drag by an
     * offset moves the centre by it whatever the vertical offset.
     */
    public final long[] toMapOffset(int dx, int dy) {
        long[] d = toMapDelta(dx, dy);
        d[0] += this.centerX;
        d[1] += this.centerY;
        return d;
    }

    private long[] toMapDelta(int dx, int dy) {
        update();
        double a = this.angle - Math.PI / 2;
        double cos = Math.cos(a);
        double sin = Math.sin(a);
        double sx = dx * (double) this.scale * UNITS_PER_METRE;
        // Negated because pixels down the screen mean map units south.
        double sy = -dy * (double) this.scale * UNITS_PER_METRE;
        // x is divided by cosLat to undo the shortening that toScreen applies.
        return new long[] {(long) ((sx * cos - sy * sin) / this.cosLat), (long) (sx * sin + sy * cos)};
    }

    /** Copies this view into another, shifted by the given packed x (high half) and y (low half). */
    public final void copyShifted(Viewport other, long shift) {
        other.scale = this.scale;
        other.zoom = this.zoom;
        other.angle = this.angle;
        other.verticalOffset = this.verticalOffset;
        other.bottomLip = this.bottomLip;
        other.centerLocked = this.centerLocked;
        other.padding = this.padding;
        // The high half gives x and the low half gives y, both signed: a shift of (1L << 32) | 5
        // moves x by 1 and y by 5. setCenter marks the other view dirty.
        other.setCenter(this.centerX + (int) (shift >> 32), this.centerY + (int) shift);
    }
}
