/*
 * Keeps a table of TileLayer objects and asks the ContentStore to fetch data for their slots.
 * setGrid must run before any load: it sizes the per-column records and the clamp for overlay
 * ranges. loadTiles works through the visible columns and skips any whose tile range, level and
 * slot count equal the last recorded ones. For a changed column it drops tiles outside the range,
 * creates the missing ones and requests their free slots. loadViewTiles does the same for the
 * overlay tiles of layer 0. Removals are reported to the optional listener, and isTileVisible
 * tests events against the recorded ranges.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class TileCache {
    /**
     * Holds both regular and overlay tiles; their flagged field tells them apart.
     */
    private Hashtable tiles;
    private ContentStore loader;
    /**
     * Optional. When set, it is told about each removed tile.
     */
    public LayerManager listener;
    private SessionController config;
    private static boolean enabled = true;
    /**
     * Set by setFilter. Layer 1 is loaded only while this is non-null, and it goes into every
     * event.
     */
    private Coordinate filter;
    /**
     * Per-column record of the last loaded tile range, level and slot count, used by
     * sameTileBounds and isTileVisible. Clearing makes the range empty (max below min) and sets
     * level and count to -1, so the next comparison fails.
     */
    private int[] xMin;
    private int[] xMax;
    private int[] yMin;
    private int[] yMax;
    private int[] rowIndex;
    private int[] colIndex;
    /**
     * Last overlay range. While it is null, sameViewBounds reports no change, so loadViewTiles
     * does nothing until setGrid runs.
     */
    private int[] globalBounds = null;
    private int[] viewBounds = null;
    private DataSource grid;
    /**
     * Scratch arrays reused by every call, so their contents hold only until the next load.
     */
    private int[] tmpCoords = new int[2];
    private int[] tmpBounds = new int[4];
    private int[] viewRange = new int[4];

    public TileCache(SessionController config, ContentStore loader) {
        this.config = config;
        this.loader = loader;
        this.tiles = new Hashtable();
    }

    public final TileLayer getTile(String key) {
        return (TileLayer)this.tiles.get(key);
    }

    public final void removeTile(String key) {
        this.tiles.remove(key);
    }

    /**
     * Sizes the per-column arrays by the grid's tile count. globalBounds is set to the widest int
     * range, so the first loadViewTiles sees a change. viewBounds is a copy of the grid's tile
     * range, at its zoom level, for a near-full coordinate range.
     */
    public final void setGrid(DataSource source) {
        this.grid = source;
        short layerCount = this.grid.tileCount;
        this.xMin = new int[layerCount];
        this.xMax = new int[layerCount];
        this.yMin = new int[layerCount];
        this.yMax = new int[layerCount];
        this.rowIndex = new int[layerCount];
        this.colIndex = new int[layerCount];
        this.globalBounds = new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE};
        int[] bounds = this.grid.boundsFor(new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE, -1073741824, 1073741823}, 0, this.grid.zoomLevel);
        this.viewBounds = new int[4];
        this.viewBounds[0] = bounds[0];
        this.viewBounds[1] = bounds[1];
        this.viewBounds[2] = bounds[2];
        this.viewBounds[3] = bounds[3];
    }

    public final void setFilter(String value) {
        this.filter = null;
        if(value != null) {
            this.filter = new Coordinate(value);
        }

    }

    /**
     * Resets and drops every tile of the column's layer, telling the listener each tile's owner.
     * It then empties that column's record so the next loadTiles reloads it.
     */
    public final void clearColumn(int column) {
        int layer = this.grid.layerAt(column);
        Enumeration tileEnum = this.tiles.elements();

        while(tileEnum.hasMoreElements()) {
            TileLayer tile;
            if((tile = (TileLayer)tileEnum.nextElement()).layer == layer) {
                tile.reset();
                this.tiles.remove(tile.name);
                if(this.listener != null) {
                    this.listener.remove(tile.owner);
                }
            }
        }

        this.xMin[column] = Integer.MAX_VALUE;
        this.xMax[column] = Integer.MIN_VALUE;
        this.yMin[column] = Integer.MAX_VALUE;
        this.yMax[column] = Integer.MIN_VALUE;
        this.rowIndex[column] = -1;
        this.colIndex[column] = -1;
    }

    /**
     * For layers whose slot is free, drops the geometry request of slots that are unmasked and
     * not yet loaded, and invalidates that column's bounds so the next load asks for them again.
     */
    public final void clearAll() {
        Enumeration tileEnum = this.tiles.elements();

        while(tileEnum.hasMoreElements()) {
            TileLayer tile = (TileLayer)tileEnum.nextElement();
            if(this.config.isSlotFree(tile.layer)) {
                int count = tile.importantCount;

                for(int slot = 0; slot < count; ++slot) {
                    if(!tile.isMaskBitSet(slot) && tile.hasGeometryRequest(slot) && !tile.isGeometryLoaded(slot)) {
                        tile.clearGeometryRequest(slot);
                        int index = this.grid.layerToIndex(tile.layer);
                        this.xMin[index] = Integer.MAX_VALUE;
                        this.xMax[index] = Integer.MIN_VALUE;
                        this.yMin[index] = Integer.MAX_VALUE;
                        this.yMax[index] = Integer.MIN_VALUE;
                        this.rowIndex[index] = -1;
                        this.colIndex[index] = -1;
                    }
                }
            }
        }

    }

    /**
     * Resets the tile but keeps it in the table, then re-requests its free geometry slots with log
     * set. Unknown keys are ignored.
     */
    public final void refreshTile(String key) {
        TileLayer tile;
        if((tile = (TileLayer)this.tiles.get(key)) != null) {
            tile.reset();
            if(this.listener != null) {
                this.listener.remove(tile.owner);
            }

            this.updateTile(tile, false, false, true);
        }

    }

    /**
     * Requests texts for every tile of the column's layer. force makes updateTile ignore whether
     * the layer needs a refresh.
     */
    public final void refreshColumn(int column) {
        int layer = this.grid.layerAt(column);
        Enumeration tileEnum = this.tiles.elements();

        while(true) {
            TileLayer tile;
            do {
                if(!tileEnum.hasMoreElements()) {
                    return;
                }
            } while((tile = (TileLayer)tileEnum.nextElement()).layer != layer);

            this.updateTile(tile, true, true, false);
        }
    }

    /**
     * Tests and records at once. On a full match it returns true; on any difference it stores the
     * new values and returns false. For example, after clearColumn xMin is Integer.MAX_VALUE, so a
     * real range fails the first time.
     */
    private boolean sameTileBounds(int minX, int maxX, int minY, int maxY, int level, int count, int index) {
        if(minX == this.xMin[index] && maxX == this.xMax[index] && minY == this.yMin[index] && maxY == this.yMax[index] && level == this.rowIndex[index] && count == this.colIndex[index]) {
            return true;
        } else {
            this.xMin[index] = minX;
            this.xMax[index] = maxX;
            this.yMin[index] = minY;
            this.yMax[index] = maxY;
            this.rowIndex[index] = level;
            this.colIndex[index] = count;
            return false;
        }
    }

    /**
     * Follows the same test-and-record pattern for the overlay range. With globalBounds null it
     * reports a match and records nothing.
     */
    private boolean sameViewBounds(int[] range) {
        if(this.globalBounds != null && (this.globalBounds[0] != range[0] || this.globalBounds[1] != range[1] || this.globalBounds[2] != range[2] || this.globalBounds[3] != range[3])) {
            this.globalBounds[0] = range[0];
            this.globalBounds[1] = range[1];
            this.globalBounds[2] = range[2];
            this.globalBounds[3] = range[3];
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true when there is no record yet, when ResponseKind knows the key, or when the event
     * skips the cache. Otherwise the tile must lie in its column's inclusive range: with xMin 3
     * and xMax 5, tileX 5 passes but 6 does not.
     */
    public final boolean isTileVisible(KeyEvent event) {
        if(this.xMax != null && !ResponseKind.isKnown(event.getKey()) && !event.skipCache) {
            int index = this.grid.layerToIndex(event.layerId);
            if(event.tileX >= this.xMin[index] && event.tileX <= this.xMax[index] && event.tileY >= this.yMin[index] && event.tileY <= this.yMax[index]) {
                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * Centres a square of overlay tiles on the middle of bounds, which is read as minX, maxX,
     * minY, maxY. With tileSize 5 the half size is 2, so a centre tile of 10 gives 8..12. Clamped
     * to a viewBounds that starts at 9, that becomes 9..12. Nothing happens when the range equals
     * the last one.
     */
    public final void loadViewTiles(int[] bounds) {
        if(bounds != null) {
            int zoom = this.grid.zoomLevel;
            int centerY = (bounds[2] + bounds[3]) / 2;
            int centerX = (bounds[0] + bounds[1]) / 2;
            this.grid.toTileCoords(this.grid.layerToIndex(0), zoom, centerY, centerX, this.tmpCoords);
            int halfSize = (this.grid.tileSize - 1) / 2;
            this.viewRange[0] = this.tmpCoords[0] - halfSize < this.viewBounds[0]?this.viewBounds[0]:this.tmpCoords[0] - halfSize;
            this.viewRange[1] = this.tmpCoords[0] + halfSize > this.viewBounds[1]?this.viewBounds[1]:this.tmpCoords[0] + halfSize;
            this.viewRange[2] = this.tmpCoords[1] - halfSize < this.viewBounds[2]?this.viewBounds[2]:this.tmpCoords[1] - halfSize;
            this.viewRange[3] = this.tmpCoords[1] + halfSize > this.viewBounds[3]?this.viewBounds[3]:this.tmpCoords[1] + halfSize;
            if(!this.sameViewBounds(this.viewRange)) {
                // Drops overlay tiles of layer 0 that lie outside the new range or at another zoom
                // before filling the range.
                this.removeOutside(0, zoom, this.viewRange, true);

                for(int x = this.globalBounds[0]; x <= this.globalBounds[1]; ++x) {
                    for(int y = this.globalBounds[2]; y <= this.globalBounds[3]; ++y) {
                        KeyEvent event;
                        String key = (event = this.buildEmptyEvent(x, y, 0, zoom)).getKey();
                        // overlay tiles are stored under the base key with an "OM" suffix
                        String overlayKey = new StringBuffer().append(key).append("OM").toString();
                        event.overlayKey = overlayKey;
                        TileLayer tile;
                        if((tile = (TileLayer)this.tiles.get(overlayKey)) == null) {
                            (tile = new TileLayer(x, y, 0, zoom, event, true)).importantCount = 1;
                            tile.allocateParams(1);
                            this.tiles.put(overlayKey, tile);
                        }

                        // Slot 0 is requested only while free; setting its request first keeps a later
                        // pass from fetching it twice.
                        if(tile.isFree(0)) {
                            tile.setGeometryRequest(0);
                            KeyEvent request = this.buildEvent(0, 0, x, y, zoom, overlayKey, true, false);
                            this.loader.fetch(request.getKey(), request, tile);
                        }
                    }
                }
            }
        }

    }

    public final void loadTiles(int[] bounds, int zoom, boolean extended) {
        if(bounds != null && zoom != -1) {
            for(int index = 0; index < this.grid.tileCount; ++index) {
                int layer = this.grid.layerAt(index);
                if(this.grid.isLayerVisible(layer) && (layer != 1 || this.filter != null)) {
                    int level = this.grid.layerFor(index, zoom);
                    this.grid.computeBounds(bounds, layer, level, this.tmpBounds);
                    int count = this.grid.countTiles(zoom, level, layer);
                    if(!this.sameTileBounds(this.tmpBounds[0], this.tmpBounds[1], this.tmpBounds[2], this.tmpBounds[3], level, count, index)) {
                        this.removeOutside(layer, level, this.tmpBounds, false);

                        // The slot loop is outermost, so a tile missing from the table is created
                        // on slot 0, and later slots find it and take the else branch. With count
                        // 3, for example, slot 0 creates the tile and requests slot 0. Slots 1 and
                        // 2 then call updateTile, which requests every free slot unless all
                        // geometry is loaded.
                        for(int slot = 0; slot < count; ++slot) {
                            for(int x = this.tmpBounds[0]; x <= this.tmpBounds[1]; ++x) {
                                for(int y = this.tmpBounds[2]; y <= this.tmpBounds[3]; ++y) {
                                    KeyEvent event;
                                    String key = (event = this.buildEmptyEvent(x, y, layer, level)).getKey();
                                    TileLayer tile;
                                    if((tile = (TileLayer)this.tiles.get(key)) == null) {
                                        int scale = this.grid.scaleFor(index, level);
                                        int otherScale = this.grid.scaleFor(index, level);
                                        int scaleCount = this.grid.countTiles(scale, level, layer);
                                        int otherCount = this.grid.countTiles(otherScale, level, layer);
                                        (tile = new TileLayer(x, y, layer, level, event)).allocateParams(Math.max(scaleCount, otherCount));
                                        tile.importantCount = count;
                                        this.tiles.put(key, tile);
                                        if(tile.isFree(slot)) {
                                            tile.setGeometryRequest(slot);
                                            KeyEvent request = this.buildEvent(layer, slot, x, y, level, key, false, false);
                                            String requestKey = request.getKey();
                                            // The request key is stored on the tile for this slot,
                                            // as updateTile does for plain requests.
                                            tile.setParamString(requestKey, slot);
                                            this.loader.fetch(requestKey, request, tile);
                                        }

                                        // Texts are requested only in extended mode, and only for
                                        // slots still free for it.
                                        if(extended) {
                                            if(tile.isFreeExtended(slot)) {
                                                tile.setTextsRequest(slot);
                                                KeyEvent extendedRequest = this.buildEvent(layer, slot, x, y, level, key, false, true);
                                                String extendedKey = extendedRequest.getKey();
                                                this.loader.fetch(extendedKey, extendedRequest, tile);
                                            }
                                        }
                                    } else {
                                        // An existing tile takes the current slot count and is
                                        // re-requested only while some geometry is missing.
                                        tile.importantCount = count;
                                        if(!tile.allGeometryLoaded()) {
                                            this.updateTile(tile, false, false, false);
                                        }
                                    }
                                }
                            }
                        }

                        this.loader.refresh();
                    }
                }
            }

        }
    }

    /**
     * Requests every free slot of a tile. Extended requests set the texts request, and only when
     * the layer needs a refresh or force is set; plain requests set the geometry request and record
     * the request key on the tile.
     */
    public final void updateTile(TileLayer tile, boolean extended, boolean force, boolean log) {
        // free starts false. In extended mode it is assigned only when the layer needs a refresh
        // or force is set, so otherwise nothing is requested.
        int count = tile.importantCount;
        boolean free = false;

        for(int slot = 0; slot < count; ++slot) {
            if(extended) {
                if(this.grid.needsRefresh(tile.layer) || force) {
                    free = tile.isFreeExtended(slot);
                }
            } else {
                free = tile.isFree(slot);
            }

            if(free) {
                if(extended) {
                    tile.setTextsRequest(slot);
                } else {
                    tile.setGeometryRequest(slot);
                }

                KeyEvent request = this.buildEvent(tile.layer, slot, tile.tileX, tile.tileY, tile.level, tile.name, false, extended);
                String requestKey = request.getKey();
                if(log) {
                    // With log set, the loader's local entry for the key is evicted before the
                    // fetch.
                    this.loader.evictLocal(requestKey);
                }

                if(!extended) {
                    tile.setParamString(requestKey, slot);
                }

                this.loader.fetch(requestKey, request, tile);
            }
        }

    }

    /**
     * Removes tiles of the given layer and overlay kind that sit at another level or outside the
     * inclusive range. The listener gets a regular tile's owner but an overlay tile's name.
     */
    private void removeOutside(int layer, int level, int[] range, boolean overlay) {
        Enumeration tileEnum = this.tiles.elements();

        while(tileEnum.hasMoreElements()) {
            TileLayer tile;
            if((tile = (TileLayer)tileEnum.nextElement()).flagged == overlay && tile.layer == layer && (tile.level != level || tile.tileX < range[0] || tile.tileX > range[1] || tile.tileY < range[2] || tile.tileY > range[3])) {
                this.tiles.remove(tile.name);
                if(this.listener != null) {
                    if(!tile.flagged) {
                        this.listener.remove(tile.owner);
                    } else {
                        this.listener.remove(tile.name);
                    }
                }
            }
        }

    }

    /**
     * Extended requests pass 0 and the session config's mode where plain requests pass 1 and 1.
     */
    private KeyEvent buildEvent(int layer, int slot, int x, int y, int level, String key, boolean overlay, boolean extended) {
        KeyEvent event;
        (event = new KeyEvent()).init(this.grid.sourceId, enabled, layer, extended?0:1, slot, extended?this.config.mode:1, x, y, level, this.filter, key, overlay);
        return event;
    }

    /**
     * Builds the slot-0 event whose getKey gives a tile's own key.
     */
    private KeyEvent buildEmptyEvent(int x, int y, int layer, int level) {
        KeyEvent event;
        (event = new KeyEvent()).init(this.grid.sourceId, enabled, layer, 1, 0, 1, x, y, level, this.filter, "");
        return event;
    }
}
