package unnamed;

/**
 * The format description of a map page: its layers (columns), how tiles are cut per layer and
 * detail level, how many importance slots are fetched at a zoom, the label zones and the colours.
 * Parsed from a "D"/"U" reply. Stream layout (BitStream, big-endian): sourceId u32,
 * background u32, text colour u32, zoomLevel u8, tileSize u8, layer count u8, then per layer:
 * id u8, flags u8 (bit 0 visible, bit 1 named: the texts of its tiles are fetched), refresh
 * minutes u16, base span u32, level count u8, per level the largest zoom it is used for (u32),
 * slot count u8, per slot the largest zoom it is fetched at (u32); then zone count u8 and per
 * zone: id u8, layer id u8, label timeout minutes u16; then style count u8 and per feature type
 * 0, 1, ...: colour u32, line width u8. A zoom is the scale in metres per pixel.
 * Tile x/y at level L of a layer is coordinate / (base span << L), rounded down.
 */
public final class DataSource {
    public int sourceId;
    /** Number of layers (columns). */
    public short tileCount;
    /** Number of label zones. */
    public short count;
    /** Detail level the overlay tiles are cut at. */
    public int zoomLevel;
    /** Side, in tiles, of the square of overlay tiles loaded around the view centre. */
    public int tileSize;
    private int backgroundColor;
    private int textColor;
    private int[] layerIds;
    private boolean[] visible;
    private boolean[] named;
    private int[] styleColors;
    private int[] styleWidths;
    private int[] refreshMinutes;
    private int[] baseSpans;
    private int[][] levelZooms;
    private int[][] slotZooms;
    private int[] zoneIds;
    private int[] zoneLayers;
    private int[] zoneTimeouts;
    private boolean active;
    private boolean showing;
    private int position;

    /**
     * Reads the description; false when the stream is short or malformed. A previous description
     * of the same page, when given, keeps its source id if the reply has none.
     */
    public final boolean parse(BitStream stream, DataSource previous) {
        try {
            this.sourceId = (int) stream.readUnsignedInt();
            // A source id of 0 means the reply carries none, so the previous description's id is
            // kept.
            if (this.sourceId == 0 && previous != null) {
                this.sourceId = previous.sourceId;
            }
            this.backgroundColor = (int) stream.readUnsignedInt();
            this.textColor = (int) stream.readUnsignedInt();
            this.zoomLevel = stream.readUnsignedByte();
            this.tileSize = stream.readUnsignedByte();
            short layers = stream.readUnsignedByte();
            this.tileCount = layers;
            this.layerIds = new int[layers];
            this.visible = new boolean[layers];
            this.named = new boolean[layers];
            this.refreshMinutes = new int[layers];
            this.baseSpans = new int[layers];
            this.levelZooms = new int[layers][];
            this.slotZooms = new int[layers][];
            for (int i = 0; i < layers; i++) {
                this.layerIds[i] = stream.readUnsignedByte();
                int flags = stream.readUnsignedByte();
                this.visible[i] = (flags & 1) != 0;
                this.named[i] = (flags & 2) != 0;
                this.refreshMinutes[i] = stream.readChar();
                // A span of 0, or a u32 above Integer.MAX_VALUE that casts negative, becomes 1, so
                // tileOf never divides by zero or by a negative span.
                this.baseSpans[i] = Math.max(1, (int) stream.readUnsignedInt());
                this.levelZooms[i] = readInts(stream);
                this.slotZooms[i] = readInts(stream);
                // Every layer needs at least one level and one slot, because scaleFor indexes into
                // the level list.
                if (this.levelZooms[i].length == 0 || this.slotZooms[i].length == 0) {
                    return false;
                }
            }
            this.count = stream.readUnsignedByte();
            this.zoneIds = new int[this.count];
            this.zoneLayers = new int[this.count];
            this.zoneTimeouts = new int[this.count];
            for (int i = 0; i < this.count; i++) {
                this.zoneIds[i] = stream.readUnsignedByte();
                this.zoneLayers[i] = stream.readUnsignedByte();
                this.zoneTimeouts[i] = stream.readChar();
            }
            int styles = stream.readUnsignedByte();
            this.styleColors = new int[styles];
            this.styleWidths = new int[styles];
            for (int i = 0; i < styles; i++) {
                this.styleColors[i] = (int) stream.readUnsignedInt();
                this.styleWidths[i] = stream.readUnsignedByte();
            }
            // A description with no layers is rejected even when it was read to the end.
            return layers > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static int[] readInts(BitStream stream) {
        // The count is a single byte, so a list holds at most 255 values.
        int[] values = new int[stream.readUnsignedByte()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (int) stream.readUnsignedInt();
        }
        return values;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    /** Layer id held in a column. */
    public final int layerAt(int column) {
        return this.layerIds[column];
    }

    /** Column of a layer id, or -1. */
    public final int layerToIndex(int layer) {
        // Linear search over the columns; if a layer id appears twice, the first column wins.
        for (int i = 0; i < this.tileCount; i++) {
            if (this.layerIds[i] == layer) {
                return i;
            }
        }
        return -1;
    }

    public final boolean isValid(int layer) {
        return layerToIndex(layer) >= 0;
    }

    public final boolean isLayerVisible(int layer) {
        int index = layerToIndex(layer);
        return index >= 0 && this.visible[index];
    }

    /** Refresh interval in minutes of a layer; 0 for layers that never change. */
    public final int getSlotState(int layer) {
        int index = layerToIndex(layer);
        return index >= 0 ? this.refreshMinutes[index] : 0;
    }

    /**
     * True when the texts of a layer's tiles are fetched once their geometry is in: layers with
     * names, and layers that change.
     */
    public final boolean needsRefresh(int layer) {
        int index = layerToIndex(layer);
        return index >= 0 && (this.named[index] || this.refreshMinutes[index] > 0);
    }

    /** Colour of a feature type (0xRRGGBB); black for types without a style. */
    public final int colorOf(int type) {
        return type >= 0 && type < this.styleColors.length ? this.styleColors[type] : 0;
    }

    /** Line width in pixels of a feature type, at least 1. */
    public final int widthOf(int type) {
        return type >= 0 && type < this.styleWidths.length ? Math.max(1, this.styleWidths[type]) : 1;
    }

    /** Detail level a column is cut at for a zoom: the first level whose zoom limit holds it. */
    public final int layerFor(int column, int zoom) {
        int[] zooms = this.levelZooms[column];
        int level = 0;
        // Stops at the last level, so a zoom past every limit uses that one. With limits {10, 40,
        // 160}, zoom 10 gives level 0, zoom 30 gives 1 and zoom 500 gives 2.
        while (level < zooms.length - 1 && zoom > zooms[level]) {
            level++;
        }
        return level;
    }

    public final int tileId(int layer, int zoom) {
        int index = layerToIndex(layer);
        return index >= 0 ? layerFor(index, zoom) : 0;
    }

    /** Largest zoom a level of a column is used for. */
    public final int scaleFor(int column, int level) {
        int[] zooms = this.levelZooms[column];
        // Out-of-range levels are clamped to the first or last entry.
        return zooms[Math.min(Math.max(level, 0), zooms.length - 1)];
    }

    /** Number of importance slots of a layer fetched at a zoom; at least one. */
    public final int countTiles(int zoom, int level, int layer) {
        int index = layerToIndex(layer);
        if (index < 0) {
            return 0;
        }
        int[] zooms = this.slotZooms[index];
        int slots = 1;
        // Slot 0 is always fetched and its limit is never read. Counting stops at the first slot
        // whose limit the zoom exceeds. With limits {0, 100, 20}, zoom 50 gives 2 slots and zoom
        // 150 gives 1.
        while (slots < zooms.length && zoom <= zooms[slots]) {
            slots++;
        }
        return slots;
    }

    private int span(int column, int level) {
        // The shift is done in long and capped at 2^30, so high levels cannot overflow int. For
        // example, base span 1000 at level 3 is 8000.
        long span = (long) this.baseSpans[column] << Math.max(level, 0);
        return span > 0x40000000L ? 0x40000000 : (int) span;
    }

    private static int tileOf(int coord, int span) {
        // rounds towards minus infinity so tile -1 lies left of tile 0
        long c = coord;
        // With span 256, 255 gives 0, -1 and -256 give -1, and -257 gives -2. The long keeps -c +
        // span - 1 from overflowing.
        return (int) (c >= 0 ? c / span : -((-c + span - 1) / span));
    }

    /**
     * Tile range {minX, maxX, minY, maxY} covering a coordinate range of the same layout at a
     * level of a column.
     */
    public final int[] boundsFor(int[] range, int column, int level) {
        int[] out = new int[4];
        int span = span(column, level);
        out[0] = tileOf(range[0], span);
        out[1] = tileOf(range[1], span);
        out[2] = tileOf(range[2], span);
        out[3] = tileOf(range[3], span);
        return out;
    }

    /** Like boundsFor for a layer id, into out. */
    public final void computeBounds(int[] range, int layer, int level, int[] out) {
        // An unknown layer id falls back to column 0 instead of failing.
        int[] bounds = boundsFor(range, Math.max(layerToIndex(layer), 0), level);
        System.arraycopy(bounds, 0, out, 0, 4);
    }

    /** Tile x and y of a point at a level of a column, into out[0] and out[1]. */
    public final void toTileCoords(int column, int level, int y, int x, int[] out) {
        // The parameters take y before x, while out holds x first and y second.
        int span = span(column, level);
        out[0] = tileOf(x, span);
        out[1] = tileOf(y, span);
    }

    /** Index of a label zone id, or -1. */
    public final int indexOf(int zone) {
        for (int i = 0; i < this.count; i++) {
            if (this.zoneIds[i] == zone) {
                return i;
            }
        }
        return -1;
    }

    /** Layer id of the zone at an index. */
    public final int regionOf(int index) {
        return this.zoneLayers[index];
    }

    /** Detail level the zone at an index is shown at for a zoom. */
    public final int regionValue(int index, int zoom) {
        return tileId(this.zoneLayers[index], zoom);
    }

    /** Minutes after which labels of a zone expire; 0 never. */
    public final int getStamp(int zone) {
        int index = indexOf(zone);
        return index >= 0 ? this.zoneTimeouts[index] : 0;
    }

    /** Placement data of a label slot: lower slots are placed first. */
    public final TileData getData(int zone, int level, int slot) {
        // Puts the level above bit 16 and the slot in the low 16 bits, e.g. level 2, slot 3 gives
        // 0x20003. The zone does not affect the result.
        return new TileData((long) level << 16 | slot);
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setShowing(boolean showing) {
        this.showing = showing;
    }

    public final void scrollTo(int position) {
        this.position = position;
    }

    private static String build(char prefix, int mode, String id, String suffix) {
        // Key layout is the prefix, the mode in decimal, '.', the id, then the suffix; for example
        // path(2, "p", "") is "R2.p".
        return new StringBuffer(id.length() + suffix.length() + 8).append(prefix).append(mode)
            .append('.').append(id).append(suffix).toString();
    }

    /** Revision key of a page. */
    public static String path(int mode, String id, String suffix) {
        return build('R', mode, id, suffix);
    }

    /** Description key of a page; fromFile selects the key map files answer. */
    public static String path(int mode, String id, String suffix, boolean fromFile) {
        // The 'D' and 'U' prefixes match the two reply kinds a description is parsed from.
        return build(fromFile ? 'U' : 'D', mode, id, suffix);
    }

    /**
     * Same layouts as path, with the prefix in lower case.
     */
    public static String sharedPath(int mode, String id, String suffix) {
        return build('r', mode, id, suffix);
    }

    public static String sharedPath(int mode, String id, String suffix, boolean fromFile) {
        return build(fromFile ? 'u' : 'd', mode, id, suffix);
    }

    /** Text key of a page; the first character is the case marker callers replace. */
    public static String getText(int mode, String id, String suffix, boolean shared) {
        // 'X' and 'x' differ only in case, the marker callers swap.
        return build(shared ? 'x' : 'X', mode, id, suffix);
    }
}
