package unnamed;

import java.util.Vector;

/**
 * The map component: drives the tile renderer (MapView) for the map screen and keeps the position
 * and zoom that guidance follows. Positions come from the positioning hub once attach() bound it;
 * after each one the registered guidance listeners (GuidanceListener) update. attach() also starts the map
 * session: tiles are asked for on the server's TMap channel (UploadBatcher) and kept in the
 * record store caches. A thread of its own paints a frame whenever one is asked for, and keeps
 * painting while a zoom runs or a key is held.
 * <p>
 * Zoom levels: level z shows scale 0.1 * 1.25^z metres per pixel.
 */
public final class MapView2 implements PositionListener, Runnable {

    /** the map page (format description) the session loads */
    private static final String PAGE = "map";
    /** the colour the active route's path is drawn in */
    private static final int ROUTE_COLOR = 0x3060E0;

    /** the projection of the map; its zoom mode follows the speed when 0 */
    public Viewport model;
    /** the tile renderer */
    public MapView view;
    /** set when a new frame must be drawn */
    public volatile boolean updatePending = true;
    /** last position and the zoom level for its speed */
    public int posX;
    public int posY;
    public int zoomLevel;

    private final NavigationScreen screen;
    private final SessionController session;
    private final LayerManager layers;
    private final Vector listeners = new Vector();
    private NavState state;
    private SoundConductor tracker;
    private PositionSource route;
    private RouteIndex routeIndex;
    private boolean loading;
    private boolean zoomInEnabled = true;
    private final Bookmarks host;

    public MapView2(Bookmarks host, NavigationScreen screen) {
        this.host = host;
        this.screen = screen;
        this.layers = new LayerManager(screen.layout, this);
        this.session = new SessionController(screen.layout, new FinishableTask());
        this.session.setListener(this.layers);
        ResourceFactory factory = ResourceFactory.getInstance();
        Bitmap center = factory.loadBitmap("position.png");
        Bitmap alt = factory.loadBitmap("position_alt.png");
        Bitmap arrow = factory.loadBitmap("arrow.png");
        Bitmap endpoint = factory.loadBitmap("endpoint.png");
        // The start zoom is sizeToZoom(50), level 17 (scale about 4.4), the same level resetZoom
        // returns to.
        this.view = new MapView(screen.graphics, screen.layout, this, center, alt, arrow, endpoint,
                new int[] {0, 0}, zoomToScale(sizeToZoom(50)), 0, this.session, this.layers,
                screen.getHeaderHeight());
        this.model = this.view.viewport;
        new Thread(this).start();
    }

    /** The redraw loop: a frame each time one is asked for, every 30 ms while one is needed. */
    public final void run() {
        while (true) {
            try {
                // Waiting under this object's lock pairs with the synchronized repaint(), whose
                // notifyAll wakes it; the loop rechecks, so a spurious wakeup draws nothing.
                synchronized (this) {
                    while (!needsUpdate()) {
                        wait();
                    }
                }
                MidpCanvas canvas = this.screen.screenInfo;
                if (canvas != null) {
                    synchronized (canvas.getCanvasInfo()) {
                        this.screen.paint(canvas.getCanvasInfo());
                    }
                    canvas.flushScreen();
                }
                // Caps drawing at about 33 frames a second while a zoom or held key keeps
                // needsUpdate true without waiting.
                Thread.sleep(30);
            } catch (Exception e) {
                // a failed frame is skipped; the next request draws again
            }
        }
    }

    /** The zoom level showing about size km/h of travel. */
    public static int sizeToZoom(int size) {
        // Size 1 or less gives scale 0.1, level 0; size 50 gives scale 5.0, level 17.
        return scaleToZoom(Math.max(0.1f, size / 10f));
    }

    /** The zoom level for a speed in km/h: the faster, the farther out. */
    public static int zoomForSpeed(int speed) {
        // Speeds are clamped to 30..150 km/h, so the zoom stays between level 15 and level 22.
        return sizeToZoom(Math.max(30, Math.min(speed, 150)));
    }

    public static int scaleToZoom(float scale) {
        int z = 0;
        float s = 0.1f;
        // Picks the largest level whose scale does not exceed the given one; 1.0001 lets a
        // zoomToScale result map back to its own level despite float rounding, and 60 bounds the
        // loop.
        while (s * 1.25f <= scale * 1.0001f && z < 60) {
            s *= 1.25f;
            z++;
        }
        return z;
    }

    public static float zoomToScale(int zoom) {
        float s = 0.1f;
        // Level 0 and negative levels give 0.1.
        for (int i = 0; i < zoom; i++) {
            s *= 1.25f;
        }
        return s;
    }

    /** Binds guidance: the state shown, the positioning hub and the voice queue. */
    public final void attach(NavState state, PlaybackState routing, SoundConductor tracker) {
        // The state is set before registering with the hub, because onPosition reads it in
        // feedZoom as soon as positions arrive.
        this.state = state;
        this.tracker = tracker;
        routing.register(this);
        startSession(NavigationSettings.getInstance());
    }

    /**
     * Starts the map session: the TMap channel to the server in use, the caches (memory and
     * record stores), the loading indicator, the map settings, and the request for the map page.
     */
    private void startSession(NavigationSettings settings) {
        this.session.setRequestFilter(new UploadBatcher(settings, ByteStore.getInstance(),
                settings.store.getBaseUrl()));
        this.session.setSuspended(false);
        this.session.setResponseHandler(this.screen.overlay);
        this.session.setState(settings);
        this.session.setUrls(PAGE, null);
        this.session.setAutoRefresh(true);
        this.session.requestPending();
    }

    public final void onPosition(int x, int y, float speed, short heading, short status,
            byte accuracy) {
        this.posX = x;
        this.posY = y;
        // 1.852 turns knots into km/h, the unit zoomForSpeed takes; e.g. 20 knots gives 37 km/h,
        // level 16.
        this.zoomLevel = zoomForSpeed((int) (speed * 1.852f));
        this.view.setTarget(x, y);
        // The map angle is pi/2 for north up; the heading turns it.
        this.view.setHeading((float) (Math.PI / 2 + Math.toRadians(heading)));
        feedZoom();
        repaint();
        updateLayers();
    }

    /**
     * Hands the tracking zoom (MapView.renderFrame) its inputs from the guidance state, as
     * MapLoader takes them from the route: the distance at which the step's next limit applies
     * (-1: none), the metres left to it, the speed and the step's limit. With no step followed,
     * frameCount and the scale are the same, so the zoom is left alone.
     */
    private void feedZoom() {
        NavState s = this.state;
        // Locks the guidance state so step, speed and distances are read as one consistent
        // snapshot.
        synchronized (s) {
            RouteItem step = s.state != 0 ? s.routeItem : null;
            if (step != null) {
                this.view.frameCount = step.lane != null ? step.lane.limit : -1;
                this.view.zoomCount = step.getLimit();
                this.view.setSizeLimit(s.speed);
            }
            // E.g. frameCount 500, item length 800 and distance 600 give 500 - (800 - 600) = 300.
            this.view.setScale(step == null ? this.view.frameCount
                    : this.view.frameCount - (s.currentItem.distanceMeters - s.distance));
        }
    }

    public final void register(GuidanceListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.addElement(listener);
            }
        }
    }

    /** Runs every guidance listener's update. */
    public final void updateLayers() {
        GuidanceListener[] targets;
        // Copied under the lock and run outside it, so an update may register a listener without
        // deadlock or changing the list mid-loop.
        synchronized (this.listeners) {
            targets = new GuidanceListener[this.listeners.size()];
            this.listeners.copyInto(targets);
        }
        for (int i = 0; i < targets.length; i++) {
            targets[i].update();
        }
    }

    /**
     * Draws the current frame (rendering a new one when needed), the route's path and the host's
     * markers. The
     * renderer puts its frame, with the cursor, on the screen's canvas itself; until it has a map
     * page the buffer is shown as it is.
     */
    public final void draw(Canvas2 g, int x, int y) {
        boolean rendered = false;
        if (this.updatePending || this.view.isBufferDirty()) {
            // Cleared before rendering, so a repaint() arriving during updateFrame sets it again
            // and is not lost.
            this.updatePending = false;
            rendered = this.view.dataSource != null && this.view.active;
            this.view.updateFrame(this.view.flags);
        }
        // The renderer puts its own frame on the canvas only with a data source and while active;
        // otherwise the buffer is shown.
        if (!rendered) {
            this.view.drawBuffer(g, x, y);
        }
        drawRoute(g, this.view.viewport);
        this.host.drawMarkers(g, this.view.viewport);
        if (this.loading) {
            this.view.drawTo(g, g.getWidth() - 12, 12, 0);
        }
    }

    /** Draws the route's path as a line three pixels wide. */
    private void drawRoute(Canvas2 g, Viewport vp) {
        // Read once, so a clear() from another thread cannot null it between the check and the
        // loop.
        PositionSource path = this.route;
        if (path == null || path.pointCount() < 2) {
            return;
        }
        g.setColor(ROUTE_COLOR);
        int[] prev = vp.toScreen(path.pointX(0), path.pointY(0));
        for (int i = 1; i < path.pointCount(); i++) {
            int[] p = vp.toScreen(path.pointX(i), path.pointY(i));
            // Offsets of -1, 0 and 1 along both axes make the segment three pixels thick whatever
            // its slope.
            for (int d = -1; d <= 1; d++) {
                g.drawLine(prev[0] + d, prev[1], p[0] + d, p[1]);
                g.drawLine(prev[0], prev[1] + d, p[0], p[1] + d);
            }
            prev = p;
        }
    }

    public final void beginFrame() {
        this.view.viewport.beginFrame();
    }

    /** Asks for a new frame. */
    public final synchronized void repaint() {
        this.updatePending = true;
        notifyAll();
    }

    /**
     * Writes the map data cached so far to the record stores and opens the caches again, so a
     * later start draws from them.
     */
    public final void flush() {
        this.session.start();
        this.session.setSuspended(false);
    }

    /** Draws a new frame on the screen now. */
    public final void refresh() {
        repaint();
        if (this.screen.screenInfo != null) {
            this.screen.screenInfo.refresh();
        }
    }

    /** True while a frame is asked for, a zoom runs or a map key is held. */
    public final boolean needsUpdate() {
        return this.updatePending || this.view.isZooming() || this.view.flags != 0;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
        repaint();
    }

    /** Zooms to a zoom level; 0 (none kept yet) leaves the zoom as it is. */
    public final void setMapZoom(int zoom) {
        if (zoom <= 0) {
            return;
        }
        this.view.viewport.setZoom(zoom);
        repaint();
    }

    /** Shows the whole box. */
    public final void setViewRect(ViewRect rect) {
        if (rect == null) {
            return;
        }
        LayoutHelper layout = this.screen.layout;
        // Subtracting in long keeps a very wide box from overflowing; Math.max(1, ...) avoids
        // dividing by zero before the layout has a size.
        float sx = (float) (rect.maxX - (long) rect.minX) / Math.max(1, layout.width);
        float sy = (float) (rect.maxY - (long) rect.minY) / Math.max(1, layout.height);
        // Tracking goes off first so the centre set here is not replaced by the followed position.
        this.view.setTracking(false);
        this.view.viewport.setCenter(rect.centerX(), rect.centerY());
        // 1.2 adds a fifth as margin and +1 goes one level farther out; e.g. 1000 units over 200
        // pixels gives 6, level 18, zoomed to 19.
        this.view.viewport.setZoom(scaleToZoom(Math.max(sx, sy) * 1.2f) + 1);
        repaint();
    }

    /** Follows the position (drawn lower on the screen, without labels) or not. */
    public final void setTracking(boolean tracking) {
        this.view.setTracking(tracking);
        this.view.viewport.invalidate();
        repaint();
    }

    public final void resetZoom() {
        this.view.viewport.setZoom(sizeToZoom(50));
        repaint();
    }

    /** One zoom step in (true: a smaller scale) or out. */
    public final void stepZoom(boolean in) {
        if (!in) {
            this.view.viewport.zoomOut();
        } else if (this.zoomInEnabled) {
            this.view.viewport.zoomIn();
        }
        this.view.viewport.invalidate();
        repaint();
    }

    /** Zooms out around the selection, animated. */
    public final void zoomIn() {
        this.view.setZoomDirection(true);
        repaint();
    }

    /** Zooms in around the selection, animated. */
    public final void zoomOut() {
        if (this.zoomInEnabled) {
            this.view.setZoomDirection(false);
        }
        repaint();
    }

    public final void setZoomIn(boolean enabled) {
        this.zoomInEnabled = enabled;
    }

    public final void setBounds(int x, int y, int w, int h) {
        this.view.setBounds(x, y, w, h);
        repaint();
    }

    public final void setRenderFlag(boolean show) {
        this.view.setRenderFlag(show);
    }

    public final void setRouteIndex(RouteIndex index) {
        this.routeIndex = index;
        repaint();
    }

    /** Forgets the route shown. */
    public final void clear() {
        this.route = null;
        // state is null until attach().
        if (this.state != null) {
            this.state.reset();
        }
        repaint();
    }

    public final void setRoute(PositionSource route) {
        this.route = route;
        repaint();
    }

    /** Centres the map on a point and shows a symbol there (a place to look at). */
    public final void show(Coordinate point, javax.microedition.lcdui.Image icon, boolean center,
            int slot) {
        this.host.show(point, icon, center, slot);
    }
}
