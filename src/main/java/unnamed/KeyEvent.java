package unnamed;

/**
 * The key of one map data request: a tile slot (layer, detail level, tile x/y, importance slot,
 * geometry or texts) or a named resource (format description, revision, image). getKey() gives
 * the text key the caches, the readers and the TMap channel use. Tile keys are
 * "G" (geometry, mode 1) or "T" (texts, mode 0), an "o" for overlay requests, then
 * source.layer.level.x.y.slot, and for texts .lang; see ResponseKind for the other prefixes.
 */
public final class KeyEvent {
    /** Data source id of the format description the request belongs to. */
    public int source;
    /** Layer id. */
    public int layerId;
    /** 1 for a geometry request, 0 for a texts request. */
    public int mode;
    /** Importance slot. */
    public int type;
    /** Language or session mode of texts requests; 1 for geometry. */
    public int index;
    /** Tile column and row at the detail level. */
    public int tileX;
    public int tileY;
    /** Detail level. */
    public int ownerId;
    /** Whether the request may be served by map files and caches. */
    public boolean cacheable;
    /** Overlay requests lie outside the column ranges and always count as visible. */
    public boolean skipCache;
    /** Search filter of the request, or null. */
    public Coordinate filter;
    /** Name of the tile the request is for. */
    public String category;
    /** Key the overlay tile is stored under in the tile cache. */
    public String overlayKey;
    /** First character of the key, and its second character, used by map file rules. */
    public int code;
    public int keyCode;
    private String text;
    private String kindName;

    public KeyEvent() {
    }

    /**
     * A resource request: key is its text key, kindName what ResponseKind classifies.
     */
    public KeyEvent(String key, String kindName) {
        // A resource key is taken as given and never built from fields. skipCache marks it as
        // lying outside the tile zones.
        this.text = key;
        this.kindName = kindName;
        this.category = key;
        this.skipCache = true;
        setCodes();
    }

    public final void init(int source, boolean cacheable, int layer, int mode, int slot, int lang,
            int x, int y, int level, Coordinate filter, String tileName, boolean overlay) {
        this.source = source;
        this.cacheable = cacheable;
        this.layerId = layer;
        this.mode = mode;
        this.type = slot;
        this.index = lang;
        this.tileX = x;
        this.tileY = y;
        this.ownerId = level;
        this.filter = filter;
        this.category = tileName;
        this.skipCache = overlay;
        // The text key is cached, and an instance may be filled again. Clearing the cache here
        // makes getKey build the key from the new fields.
        this.text = null;
        this.kindName = null;
        setCodes();
    }

    public final void init(int source, boolean cacheable, int layer, int mode, int slot, int lang,
            int x, int y, int level, Coordinate filter, String tileName) {
        init(source, cacheable, layer, mode, slot, lang, x, y, level, filter, tileName, false);
    }

    private void setCodes() {
        String k = getKey();
        // For tile keys code is 'G' or 'T'. An empty key gives 0.
        this.code = k.length() > 0 ? k.charAt(0) : 0;
        this.keyCode = k.length() > 1 ? k.charAt(1) : 0;
    }

    /**
     * The text key, built once from the fields.
     */
    public final String getKey() {
        if (this.text == null) {
            StringBuffer buffer = new StringBuffer(40);
            // Example: source 3, layer 2, level 5, x 10, y 7, slot 0 gives "G3.2.5.10.7.0" for
            // geometry. The same tile's texts in language 1 give "T3.2.5.10.7.0.1", and an overlay
            // adds "o" after the first letter.
            buffer.append(this.mode == 1 ? 'G' : 'T');
            if (this.skipCache) {
                buffer.append('o');
            }
            buffer.append(this.source).append('.').append(this.layerId).append('.')
                .append(this.ownerId).append('.').append(this.tileX).append('.')
                .append(this.tileY).append('.').append(this.type);
            if (this.mode != 1) {
                buffer.append('.').append(this.index);
            }
            if (this.filter != null) {
                // The filter is written into 8 bytes and appended as 16 hex digits. Adding 0x100
                // and dropping the first digit keeps the leading zero, so 0x0A gives "0a".
                BitStream packed = new BitStream(8);
                this.filter.writeTo(packed);
                buffer.append('.');
                for (int i = 0; i < 8; i++) {
                    buffer.append(Integer.toHexString((packed.data[i] & 0xFF) | 0x100).substring(1));
                }
            }
            this.text = buffer.toString();
        }
        return this.text;
    }

    /**
     * Packs the numeric fields of the key into the scratch buffer (the form a map file index
     * stores) and returns the text key.
     */
    public final String keyWith(BitStream buffer) {
        // Four 8-bit fields, then x and y in 32 bits each: 96 bits in this order, which must stay
        // in step with what the map file index holds.
        buffer.writeBits(this.mode, 8);
        buffer.writeBits(this.layerId, 8);
        buffer.writeBits(this.ownerId, 8);
        buffer.writeBits(this.type, 8);
        buffer.writeBits(this.tileX, 32);
        buffer.writeBits(this.tileY, 32);
        return getKey();
    }

    /**
     * The kind ResponseKind classifies: the given kind of a resource request, else the key.
     */
    public final String getKind() {
        return this.kindName != null ? this.kindName : getKey();
    }

    /**
     * The name the tile cache keeps the tile under: the tile name when set, else the key.
     */
    public final String getName() {
        // An empty tile name also falls back to the key.
        if (this.category != null && this.category.length() > 0) {
            return this.category;
        }
        return getKey();
    }

    public final String toString() {
        return getKey();
    }
}
