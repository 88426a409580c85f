/*
 * Simulates travel along the active route and reports the resulting positions to the host.
 * onAccept marks the tracker running and hands it to settingsStore.schedule. run waits for the
 * route source to be ready and loads the first segment. Each pass then turns elapsed time and
 * speed into a distance along the segment heading and reports the point about once a second. Past
 * the segment length it moves to the next segment's values; onCancel clears running, which ends
 * the loop, and any exception hands control back to the host through resume.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

public final class RouteTracker implements Runnable, Callback {
    private static RouteTracker instance;
    private PlaybackState host;
    private NavigationSettings game;
    private volatile boolean running;
    private PositionSource route;
    private boolean restart = true;
    private RouteSegment currentSegment;
    private int segX;
    private int segY;
    private SegmentGrid segGrid;
    private float speedMps;
    private int segLength;
    private double heading;
    private short headingDeg;
    private int nextX;
    private int nextY;
    private SegmentGrid nextGrid;
    private float nextSpeed;

    private RouteTracker() {
        game = NavigationSettings.getInstance();
        host = game.routing;
        new Random();
    }

    public static RouteTracker getInstance() {
        if (instance == null) {
            instance = new RouteTracker();
        }
        return instance;
    }

    /**
     * Keeps the heading in radians for the motion math and in whole degrees for reports; for
     * example, π/2 gives 90.
     */
    private void setHeading(double newHeading) {
        heading = newHeading;
        headingDeg = (short) (int) (heading * 180.0D / Math.PI);
    }

    /**
     * Restarting drops the route, so the next onAccept takes game.activeRoute afresh and run
     * reloads it from the first segment.
     */
    public final void setRestart(boolean restart) {
        this.restart = restart;
        if (this.restart) {
            route = null;
        }
    }

    /**
     * The current values and the buffered next values both start from the same segment, with the
     * speed divided by 3.6.
     */
    private void loadRoute(PositionSource source) throws IOException {
        RouteSegment seg = source.getSegment();
        currentSegment = seg;
        segX = seg.x;
        segY = seg.y;
        speedMps = seg.speed() / 3.6F;
        segGrid = seg.grid;
        seg.setLocked(false);
        nextX = seg.x;
        nextY = seg.y;
        nextSpeed = seg.speed() / 3.6F;
        nextGrid = seg.grid;
        segLength = seg.length;
        setHeading(seg.heading);
        seg.setLocked(false);
    }

    public final void run() {
        try {
            PositionSource source = route;
            // Polls every 500 ms until the source is ready or the tracker stops, then forces a
            // reload of the route.
            if (!source.ready) {
                while (true) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                    }
                    if (!running || source.ready) {
                        restart = true;
                        break;
                    }
                }
            }
            if (restart) {
                loadRoute(source);
                restart = false;
            }
            long moveStart = System.currentTimeMillis();
            do {
                host.setStatus(this, 2);
                long elapsed = System.currentTimeMillis() - moveStart;
                // A zero speed is replaced by 36 so the simulated point still moves.
                if (speedMps == 0.0F) {
                    speedMps = 36.0F;
                }
                int distance;
                // mode 1 moves at a fixed walking pace
                if (source.mode == 1) {
                    distance = (int) (1.388889F * (float) elapsed / 1000.0F);
                } else {
                    distance = (int) (speedMps * (float) elapsed / 1000.0F);
                }
                // Example: speed 10 and 2500 ms elapsed give a distance of 25. Below the segment
                // length the point lies that far from the segment start, with heading 0 moving
                // along +y and π/2 along +x.
                if (distance < segLength) {
                    int x = segX + (int) ((double) distance * Math.sin(heading));
                    int y = segY + (int) ((double) distance * Math.cos(heading));
                    int lon = currentSegment.fromLocalX(x);
                    int lat = currentSegment.fromLocalY(y);
                    // Reports only while running and then sleeps a second, which sets the report
                    // rate.
                    if (running) {
                        float speedScaled;
                        if (source.mode == 1) {
                            speedScaled = CoordinateUtil.convertSpeed(1.388889F);
                        } else {
                            speedScaled = CoordinateUtil.convertSpeed(speedMps);
                        }
                        host.setAccuracy(this, (byte) 1);
                        host.setPosition(this, lat, lon, (short) (int) speedScaled, headingDeg);
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    // Promotes the buffered next values and rereads the segment for the new next
                    // ones; when the segment has no more, the route is reloaded. Resetting
                    // moveStart restarts the distance from zero at the new start point.
                    RouteSegment seg = currentSegment;
                    segX = nextX;
                    segY = nextY;
                    speedMps = nextSpeed;
                    segGrid = nextGrid;
                    nextX = seg.x;
                    nextY = seg.y;
                    nextSpeed = seg.speed() / 3.6F;
                    nextGrid = seg.grid;
                    segLength = seg.length;
                    setHeading(seg.heading);
                    seg.setLocked(false);
                    if (!seg.hasMore()) {
                        loadRoute(source);
                    }
                    moveStart = System.currentTimeMillis();
                }
            } while (running);
        } catch (IOException e) {
            host.resume();
        } catch (Throwable e) {
            host.resume();
        }
    }

    /**
     * running is set before scheduling, so the loop in run does not exit on its first pass.
     */
    public final void onAccept() {
        if (restart) {
            route = game.activeRoute;
        }
        host.setStatus(this, 2);
        host.setAccuracy(this, (byte) 1);
        running = true;
        game.settingsStore.schedule(this, 1073741823);
    }

    /**
     * Clearing running stops run after its current pass, which may include a one-second sleep.
     */
    public final void onCancel() {
        running = false;
        if (host != null) {
            host.setStatus(this, 0);
            host.restore();
        }
    }
}
