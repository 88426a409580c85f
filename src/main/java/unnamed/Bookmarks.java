package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map controller (NavigationSettings.routeView): builds the map screen and component, keeps
 * the markers placed in numbered slots (0 origin, 1 destination, 2 a shown item, 3 a favourite),
 * the route shown, the guidance figures and the view settings, and passes input to the map.
 */
public final class Bookmarks {

    /** the map component */
    public MapView2 mapView;
    /** the markers placed, in slot order of placement */
    public Vector model = new Vector();
    /** the guidance/map screen */
    public NavigationScreen navigationScreen;

    private final StringTable2 strings;
    private final NavigationSettings settings;
    private final ItemRenderer panel;
    private final Hashtable slots = new Hashtable();
    /** the category icons loaded so far, by key (see getEntry) */
    private final Hashtable icons = new Hashtable();
    private PositionSource route;
    private Language language;
    private int mode;
    private int heading;
    private int speed;
    private int distance;
    private int time;
    private boolean flag;
    private boolean locked;
    private boolean active;
    private boolean detailed;
    private int selectedSlot = -1;

    public Bookmarks(StringTable2 strings, NavigationSettings settings) {
        this.strings = strings;
        this.settings = settings;
        this.panel = new ItemRenderer(this, settings);
        // The map view and its screen refer to each other, so the screen is made first, handed to
        // the map view, and then given the map view back.
        ZoomNavScreen zoomScreen = new ZoomNavScreen(this.panel, strings, new OverlayBar());
        this.navigationScreen = zoomScreen;
        this.mapView = new MapView2(this, zoomScreen);
        zoomScreen.mapView = this.mapView;
    }

    private Marker2 marker(Coordinate point, Image icon) {
        // Without an icon the marker has no symbol and drawMarkers draws it as a small red square.
        Bitmap symbol = (icon != null) ? new MidpBitmap(icon) : null;
        return new Marker2(point.getX(), point.getY(), symbol);
    }

    /** Places a marker in a slot, replacing the slot's marker; optionally centres on it. */
    public final synchronized void setMarker(Coordinate point, Image icon, boolean center, int slot) {
        // Emptying the slot first keeps at most one marker per slot and removes the old one from
        // the model. It also clears the selection if this slot held it, so callers that select
        // must do so after this call.
        clearSlot(slot);
        Marker2 m = marker(point, icon);
        // Hashtable keys must be objects, so the slot number is boxed; lookups use an equal
        // Integer.
        this.slots.put(new Integer(slot), m);
        // Model order is drawing order, so the marker placed last is drawn on top.
        this.model.addElement(m);
        if (center) {
            centerOn(m.mapX, m.mapY);
        }
        this.mapView.repaint();
    }

    public final synchronized void clearSlot(int slot) {
        Object old = this.slots.remove(new Integer(slot));
        if (old != null) {
            this.model.removeElement(old);
        }
        if (this.selectedSlot == slot) {
            this.selectedSlot = -1;
        }
        this.mapView.repaint();
    }

    /** Places a marker and selects it. */
    public final void show(Coordinate point, Image icon, boolean center, int slot) {
        setMarker(point, icon, center, slot);
        // Set after setMarker, whose clearSlot would otherwise reset the selection of this slot.
        this.selectedSlot = slot;
    }

    /** Places a marker named by a text (drawn as a plain mark). */
    public final void add(Coordinate point, String name, boolean center, int slot) {
        // A null icon makes this a plain square mark.
        setMarker(point, null, center, slot);
    }

    /** Places a marker, centres the map on it and selects it. */
    public final void centerOn(Coordinate point, Image icon, boolean select, int slot) {
        setMarker(point, icon, true, slot);
        if (select) {
            this.selectedSlot = slot;
        }
    }

    public final void centerOn(int x, int y) {
        // Tracking is switched off first, so the view stays on the given point instead of the
        // position.
        this.mapView.setTracking(false);
        this.mapView.view.viewport.setCenter(x, y);
        // Invalidating makes the viewport draw again around the new centre.
        this.mapView.view.viewport.invalidate();
        this.mapView.repaint();
    }

    /** Moves the marker of a slot. */
    public final synchronized void refresh(int slot, Coordinate point) {
        // A slot that holds no marker gets a plain one, without centring.
        Marker2 m = (Marker2) this.slots.get(new Integer(slot));
        if (m == null) {
            setMarker(point, null, false, slot);
        } else {
            // Moving in place keeps the marker's icon, its place in drawing order and the
            // selection.
            m.mapX = point.getX();
            m.mapY = point.getY();
            this.mapView.repaint();
        }
    }

    /**
     * The category icon of a key ("bcityCentre": city centres), as the rows of search hits show
     * it. Icons are map resources: the map session fetches "key.png" from the map server, and
     * each icon that arrived is kept in the settings' "categoriesimages" cache, so later runs
     * have it at once. A missing icon is asked for when it is first wanted, which is why screens
     * call this early to preload one; until it is in, the answer is an empty bitmap whose
     * getImage() is null. The answer is never null.
     */
    public final synchronized Bitmap getEntry(String key) {
        Bitmap icon = (Bitmap) this.icons.get(key);
        if (icon != null) {
            return icon;
        }
        RecordCache cache = this.settings.cache;
        // This empty bitmap is both the target the cache reads into and the answer while the icon
        // is missing.
        icon = ResourceFactory.getInstance().createEmptyImage();
        if (cache != null) {
            try {
                // A cache entry that yields no image falls through to a fetch.
                if (cache.readInto(key, icon) && icon.getImage() != null) {
                    this.icons.put(key, icon);
                    return icon;
                }
            }
            catch (IOException e) {
                // an unreadable entry is fetched again
            }
        }
        Bitmap fetched = this.mapView.view.loadImage(key + ".png");
        if (fetched == null || fetched.getImage() == null) {
            // not kept, so the next call looks again
            return icon;
        }
        // Kept in memory before the cache write, so a failed write still leaves the icon for this
        // run.
        this.icons.put(key, fetched);
        if (cache != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                fetched.writeTo(new DataOutputStream(bytes));
                cache.put(key, bytes.toByteArray());
                // Each newly fetched icon is flushed at once, so it is cached even if the program
                // stops later.
                this.settings.flushCache();
            }
            catch (IOException e) {
                // the icon is still kept for this run
            }
        }
        return fetched;
    }

    /** Draws the markers over the map. */
    final synchronized void drawMarkers(Canvas2 g, Viewport vp) {
        for (int i = 0; i < this.model.size(); i++) {
            Marker2 m = (Marker2) this.model.elementAt(i);
            int[] p = vp.toScreen(m.mapX, m.mapY);
            if (m.symbol != null) {
                // Anchored at the bottom centre, so the symbol's lower edge sits on the point.
                g.drawImage(m.symbol, p[0], p[1], Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                g.setColor(0xD00000);
                // A 7 by 7 square centred on the point: for p = (50, 80) it covers 47..53 by
                // 77..83.
                g.fillRect(p[0] - 3, p[1] - 3, 7, 7);
            }
        }
    }

    public final boolean hasSelection() {
        // -1 means no selection. The selected slot must also still hold a marker.
        return this.selectedSlot >= 0 && this.slots.get(new Integer(this.selectedSlot)) != null;
    }

    /**
     * The map point of the selected marker; else of the cursor, or of the centre while the map
     * follows the position (which it shows there).
     */
    public final Coordinate selectedItem() {
        Marker2 m = hasSelection() ? (Marker2) this.slots.get(new Integer(this.selectedSlot)) : null;
        if (m != null) {
            return new Coordinate(m.mapX, m.mapY);
        }
        MapView view = this.mapView.view;
        if (view.tracking) {
            return getPosition();
        }
        return new Coordinate(view.getCursorX(), view.getCursorY());
    }

    public final Coordinate getPosition() {
        return new Coordinate(getCenterX(), getCenterY());
    }

    public final int getCenterX() {
        return (int) this.mapView.view.viewport.getCenterX();
    }

    public final int getCenterY() {
        return (int) this.mapView.view.viewport.getCenterY();
    }

    /** The map centre as {latitude, longitude}, the order a SavedPlace takes them in. */
    public final long[] getBounds() {
        return new long[] {getCenterY(), getCenterX()};
    }

    /** The map centre's latitude and longitude and the map's scale, kept in the settings. */
    public final int getSeedA() {
        return getCenterY();
    }

    public final int getSeedB() {
        return getCenterX();
    }

    public final double getSpeedFactor() {
        return getScale();
    }

    public final int getMaxX() {
        return this.mapView.view.viewport.getBounds()[1];
    }

    public final int getMaxY() {
        return this.mapView.view.viewport.getBounds()[3];
    }

    public final void setRoute(PositionSource route) {
        this.route = route;
        this.mapView.setRoute(route);
    }

    public final void setLanguage(Language language) {
        this.language = language;
        this.mapView.repaint();
    }

    /** The map mode: 0 map, 1 guidance, 2 route overview, 3 the map screen itself. */
    public final void setMode(int mode) {
        this.mode = mode;
        // The map view only tells guidance (1) from everything else, so modes 0, 2 and 3 draw the
        // same map.
        this.mapView.view.mode = (mode == 1) ? 1 : 0;
        this.mapView.repaint();
    }

    public final void switchMode(int mode) {
        // Setting the same mode again would only cause a repaint.
        if (this.mode != mode) {
            setMode(mode);
        }
    }

    /** Zooms to a scale in metres per pixel; 0 (no scale kept yet) leaves the zoom as it is. */
    public final void setScale(double scale) {
        if (scale <= 0) {
            return;
        }
        // The scale becomes a zoom level through MapView2.scaleToZoom.
        this.mapView.view.viewport.setZoom(MapView2.scaleToZoom((float) scale));
        this.mapView.repaint();
    }

    public final double getScale() {
        return this.mapView.view.viewport.scale;
    }

    public final void setHeading(int heading) {
        this.heading = heading;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void setDistance(int distance) {
        this.distance = distance;
    }

    public final void setTime(int time) {
        this.time = time;
    }

    /** Night colours on or off. */
    public final void setFlag(boolean flag) {
        this.flag = flag;
        this.mapView.view.renderer.night = flag;
        // The viewport is invalidated so the map is drawn again in the new colours, not only the
        // changed parts.
        this.mapView.view.viewport.invalidate();
        this.mapView.repaint();
    }

    /** Keeps the map centred on the position. */
    public final void setLocked(boolean locked) {
        this.locked = locked;
        if (locked) {
            this.mapView.view.lockCenter();
        } else {
            this.mapView.view.releaseCenter(false);
        }
        this.mapView.view.viewport.invalidate();
        this.mapView.repaint();
    }

    /** The route view is on: the map shows the route while it is followed. */
    public final void setActive(boolean active) {
        this.active = active;
        this.mapView.repaint();
    }

    public final void setDetailed(boolean detailed) {
        this.detailed = detailed;
    }

    /** Back to the map around the position, north up. */
    public final void resetView() {
        // With no selection, selectedItem falls back to the cursor, or to the centre while
        // tracking.
        this.selectedSlot = -1;
        this.mapView.view.setRotation(0);
        this.mapView.resetZoom();
    }

    /** True while guidance figures are shown instead of the plain map. */
    public final boolean isReady() {
        // Guidance needs both mode 1 and a route; either alone shows the plain map.
        return this.mode == 1 && this.route != null;
    }

    /** New position figures for the map. */
    public final void update(int x, int y, int zoom) {
        // Position figures only move the map while it is locked; otherwise only a repaint follows.
        if (this.locked) {
            this.mapView.view.setTarget(x, y);
            // A zoom of 0 or less keeps the current zoom.
            if (zoom > 0) {
                this.mapView.view.viewport.setZoom(zoom);
            }
        }
        this.mapView.repaint();
    }

    /** Writes out what is pending: the map data fetched so far goes to the record stores. */
    public final void flush() {
        this.mapView.flush();
    }

    public final void keyPressed(int flag) {
        this.mapView.view.addFlags(flag);
        this.mapView.repaint();
    }

    public final void keyReleased(int flag) {
        this.mapView.view.clearFlag(flag);
        this.mapView.repaint();
    }

    public final void keyRepeated(int flag) {
        // A repeat sets the same flags as a press, and they stay until keyReleased clears them.
        this.mapView.view.addFlags(flag);
        this.mapView.repaint();
    }

    public final void pointerPressed(int x, int y) {
        this.mapView.view.setCursor(x, y);
        this.mapView.repaint();
    }

    public final void pointerDragged(int x, int y) {
        this.mapView.view.moveCursor(x, y);
        this.mapView.repaint();
    }

    public final void pointerReleased(int x, int y) {
        this.mapView.view.endDrag();
        this.mapView.repaint();
    }

    public final void setZoomIn(boolean on) {
        if (on) {
            // false selects zooming in and true zooming out, as in setZoomOut.
            this.mapView.view.setZoomFlag(false);
        } else {
            this.mapView.view.clearZoomFlag(false);
        }
        this.mapView.repaint();
    }

    public final void setZoomOut(boolean on) {
        if (on) {
            this.mapView.view.setZoomFlag(true);
        } else {
            this.mapView.view.clearZoomFlag(true);
        }
        this.mapView.repaint();
    }
}
