package unnamed;

import java.util.Vector;

/**
 * Joins the tile session to the map view. Tile replies go to the label zones of a TileEventQueue
 * (one LabelPlacer per tile and detail level, grouped by zone); overlay tiles, which lie outside
 * the zones, keep their placers in placers. The current format description is handed to the view.
 * New data asks the map component for a frame.
 */
public final class LayerManager {

    /** the view drawing these layers; it sets itself here */
    public MapView mapView;

    /** placers of the overlay tiles, drawn on every level above the layers */
    public Vector placers = new Vector();

    /** mirrors the view's centre lock */
    public boolean centerLocked;

    private final TileEventQueue zones = new TileEventQueue();
    private final LayoutHelper layout;
    private final MapView2 host;
    private DataSource source;
    private int lastScale = -1;
    private int[] lastBounds;
    private boolean dirty = true;

    public LayerManager(LayoutHelper layout, MapView2 host) {
        this.layout = layout;
        this.host = host;
    }

    /** The placers per label zone; none before a format description arrived. */
    public final synchronized Vector[] getLayers() {
        // An empty array rather than null, so callers can loop over it without a check.
        return (this.zones.slots != null) ? this.zones.slots : new Vector[0];
    }

    /** The detail level whose placers a zone draws at the current scale. */
    public final synchronized int activeSlot(int group) {
        return (this.source != null) ? this.zones.ownerIdAt(group) : 0;
    }

    /**
     * On idle frames, places the labels of a complete primary zone; true when labels were placed,
     * so the view refreshes the item states.
     */
    public final synchronized boolean needsItemUpdate(boolean pending, boolean moved) {
        // Labels are only placed when the source has layer 0.
        if (!hasZone(0)) {
            return false;
        }
        return this.zones.tryConsume(pending, moved);
    }

    /**
     * A new format description: the zones are rebuilt for it and the view takes it. The image of
     * its map provider, which the splash screen shows at the next start, is fetched unless the
     * splash index has it.
     */
    public final void notifyChange(DataSource source) {
        // The state is swapped under the lock. The view and the store are called outside it.
        synchronized (this) {
            this.source = source;
            this.zones.init(source, this.layout);
            this.placers.removeAllElements();
            this.lastBounds = null;
        }
        if (this.mapView != null) {
            this.mapView.setDataSource(source);
        }
        ByteStore store = ByteStore.getInstance();
        // No request is made when there is no store or no tile index.
        if (store != null && store.tileIndex != null) {
            store.tileIndex.requestTiles(new MapRequest(new int[] {source.sourceId}));
        }
        changed();
    }

    /** Background data arrived: applied, drawn with the next frame. */
    public final void notifyChange(Response response) {
        apply(response);
        // Background data only marks the layers dirty and asks for no frame; the next frame draws
        // it.
        this.dirty = true;
    }

    /** The texts of every slot of a tile arrived. */
    public final void notifyChange(Response[] responses) {
        if (responses == null) {
            return;
        }
        for (int i = 0; i < responses.length; i++) {
            if (responses[i] != null) {
                apply(responses[i]);
            }
        }
        changed();
    }

    /** Foreground data arrived: applied and a frame asked for. */
    public final void notifyResponse(Response response) {
        apply(response);
        changed();
    }

    private synchronized void apply(Response response) {
        KeyEvent key = response.request;
        if (key == null || this.source == null) {
            return;
        }
        if (key.skipCache) {
            // An overlay placer is found by tile name and made on the first reply, with a size of
            // at least 1 by 1.
            LabelPlacer placer = findOverlay(key.category);
            if (placer == null) {
                placer = new LabelPlacer(key.layerId, key.ownerId, key.tileX, key.tileY, key.category,
                        Math.max(1, response.offsetX), Math.max(1, response.offsetY));
                this.placers.addElement(placer);
            }
            // The last argument is true for texts replies and false for geometry ones.
            placer.applyItems(response, response.getStamp(), key.mode != 1);
            if (key.mode == 1) {
                placer.activeMask = response.time;
            }
        } else if (hasZone(key.layerId)) {
            this.zones.onEvent(response);
        }
    }

    private LabelPlacer findOverlay(String name) {
        for (int i = 0; i < this.placers.size(); i++) {
            LabelPlacer placer = (LabelPlacer) this.placers.elementAt(i);
            // The identity check also matches two null names.
            if (placer.label == name || (name != null && name.equals(placer.label))) {
                return placer;
            }
        }
        return null;
    }

    private boolean hasZone(int layer) {
        return this.source != null && this.source.indexOf(layer) >= 0;
    }

    /** A tile left the view: its placers go. */
    public final void remove(KeyEvent owner) {
        synchronized (this) {
            if (owner == null || !hasZone(owner.layerId)) {
                return;
            }
            this.zones.removeMatching(owner);
        }
        this.dirty = true;
    }

    /** An overlay tile left the view. */
    public final void remove(String name) {
        synchronized (this) {
            LabelPlacer placer = findOverlay(name);
            if (placer == null) {
                return;
            }
            this.placers.removeElement(placer);
        }
        this.dirty = true;
    }

    /**
     * The view moved or zoomed: the zones follow the scale and the shown range. Returns true when
     * the scale or range changed or data arrived since the last frame, so the view redraws.
     */
    public final synchronized boolean update(int scale, int[] bounds) {
        // The first call always reports a change, since lastBounds starts null. The bounds are
        // copied, so later edits to the caller's array do not hide a move.
        boolean changed = scale != this.lastScale || this.lastBounds == null
                || bounds[0] != this.lastBounds[0] || bounds[1] != this.lastBounds[1]
                || bounds[2] != this.lastBounds[2] || bounds[3] != this.lastBounds[3];
        if (changed) {
            this.lastScale = scale;
            this.lastBounds = new int[] {bounds[0], bounds[1], bounds[2], bounds[3]};
            if (this.source != null) {
                this.zones.refreshLimits(scale, bounds);
            }
        }
        if (hasZone(0)) {
            // Runs on every call, even when nothing changed.
            this.zones.updateFullState();
        }
        // The dirty flag is taken here, so arrived data is reported to one frame only.
        changed |= this.dirty;
        this.dirty = false;
        return changed;
    }

    /** The view moved: placed labels are released so the next idle frame places them again. */
    public final synchronized void invalidate() {
        if (hasZone(0)) {
            this.zones.releasePending();
        }
        this.dirty = true;
    }

    private void changed() {
        this.dirty = true;
        if (this.host != null) {
            this.host.repaint();
        }
    }

    /** Drops every placer (a new map). */
    public final void reset() {
        synchronized (this) {
            Vector[] slots = getLayers();
            for (int i = 0; i < slots.length; i++) {
                for (int k = 0; k < slots[i].size(); k++) {
                    ((LabelPlacer) slots[i].elementAt(k)).clearPlaced();
                }
                slots[i].removeAllElements();
            }
            this.placers.removeAllElements();
            this.lastBounds = null;
        }
        changed();
    }

    /**
     * The width of the shown area (map units: MC2, x shortened by the cosine of the latitude) as
     * a distance text, shortened until it fits the given width.
     */
    public final String scaleLabel(Rect window, IndexLookup font, int width) {
        // MC2 y divided by 2^32/360 gives degrees.
        double lat = Math.toRadians(window.centerY() / 11930464.7111);
        // The long keeps a wide span from overflowing int. At the equator 107173 units make about
        // 1000 m, and at 60 degrees latitude about 500 m.
        int metres = (int) (((long) window.maxX - window.minX) * 0.009330692 * Math.cos(lat));
        StringBuffer sb = new StringBuffer();
        TextFormatter.getInstance().appendDistance(metres, sb);
        String text = sb.toString();
        // Characters are cut from the end until the text fits. It stops at one character, which
        // may still be wider than the width.
        while (text.length() > 1 && font.stringWidth(text) > width) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }
}
