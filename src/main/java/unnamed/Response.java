package unnamed;

import java.util.Vector;

/**
 * One parsed tile reply. Both kinds start with version u32 (texts must carry the version of the
 * geometry of their slot), parameter column u8 (the slot), stamp u32 (the tile's empty-slot mask:
 * bit n set when slot n holds nothing; the TileLayer keeps it) and the slot mask u32 (time) the
 * label placer takes. Geometry ("G") then holds scale u16, origin x and y
 * (s32 each) and a feature count u16; each feature is type s8, bucket u8, name index u16
 * (0xFFFF none), and either one point read by CoordCommand (type -3, already in map units) or a
 * point count u16 and that many raw x,y char pairs that ResponseWorker scales and moves by the
 * origin. Texts ("T") hold a name count u16 with the names, and an index count u16 with one
 * u16 name index per feature (0xFFFF none).
 */
public final class Response {
    /** The request this reply answers. */
    public KeyEvent request;
    /** The layout nodes of a geometry reply. */
    public Vector items;
    public String[] names;
    public int[] indexes;
    public int version;
    public int stamp;
    public int time;
    /** System time the reply was read; label placers expire their slots from it. */
    public long received;
    public int scale;
    /** Origin x and y of a geometry reply, added to the scaled points. */
    public long[] offsets;
    /** Slot counts of the tile when the reply arrived: important slots, and all slots. */
    public int offsetX;
    public int offsetY;
    /** The points decoded while reading. */
    public Writer2 info;
    private int id;
    private int[] types;
    private int[] buckets;
    private int[] nameIndexes;
    private int[][] points;

    public Response() {
        this.scale = 1;
        this.offsets = new long[2];
        this.items = new Vector();
        this.names = new String[0];
        this.indexes = new int[0];
        this.info = new Writer2(this);
    }

    public final int getId() {
        return this.id;
    }

    /** The slot the reply is for. */
    public final int getStamp() {
        // This answers the request's type, not the stamp field read from the reply, and 0 without
        // a request.
        return this.request != null ? this.request.type : 0;
    }

    public final boolean parse(BitStream stream, DataSource source) {
        // The time is set before parsing, so a reply that fails to parse still carries it.
        this.received = System.currentTimeMillis();
        try {
            this.version = (int) stream.readUnsignedInt();
            this.id = stream.readUnsignedByte();
            this.stamp = (int) stream.readUnsignedInt();
            this.time = (int) stream.readUnsignedInt();
            // With a request of any mode but 1, the reply is read as texts. Without a request, or
            // with mode 1, it is read as geometry.
            if (this.request != null && this.request.mode != 1) {
                int nameCount = stream.readChar();
                this.names = new String[nameCount];
                for (int i = 0; i < nameCount; i++) {
                    this.names[i] = stream.readString();
                }
                int indexCount = stream.readChar();
                this.indexes = new int[indexCount];
                for (int i = 0; i < indexCount; i++) {
                    int value = stream.readChar();
                    // An absent (0xFFFF) or out-of-range index becomes -1, so an index never
                    // points outside names. With 3 names, 5 gives -1.
                    this.indexes[i] = value == 0xFFFF || value >= nameCount ? -1 : value;
                }
                return true;
            }
            // The scale is kept at 1 or more, as in the constructor.
            this.scale = Math.max(1, (int) stream.readChar());
            // The u32 is cast to int before widening, so an origin above 2^31-1 is stored as a
            // negative s32.
            this.offsets[0] = (int) stream.readUnsignedInt();
            this.offsets[1] = (int) stream.readUnsignedInt();
            int count = stream.readChar();
            this.types = new int[count];
            this.buckets = new int[count];
            this.nameIndexes = new int[count];
            this.points = new int[count][];
            // One CoordCommand is reused for every single-point feature, and its x and y are
            // copied out at once.
            CoordCommand point = new CoordCommand(1, 0);
            for (int i = 0; i < count; i++) {
                // The byte cast makes the type signed, so 0xFD reads as -3.
                this.types[i] = (byte) stream.readUnsignedByte();
                // Only the low four bits are kept, so a bucket is 0 to 15.
                this.buckets[i] = stream.readUnsignedByte() & 15;
                this.nameIndexes[i] = stream.readChar();
                if (this.types[i] == -3) {
                    point.read(i, stream, this.info, null, true);
                    this.points[i] = new int[] {point.x, point.y};
                } else {
                    // The u16 count is of points, and the array holds two values each: 4 points
                    // give 8 values.
                    int[] pairs = new int[stream.readChar() * 2];
                    for (int k = 0; k < pairs.length; k++) {
                        pairs[k] = stream.readChar();
                    }
                    this.points[i] = pairs;
                }
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Turns the parsed features of a geometry reply into layout nodes, kept as items and data.
     */
    public final Vector buildNodes(DataSource source) {
        // Without parsed features (a texts reply, or after release) the result is empty, and items
        // becomes empty too.
        Vector nodes = new Vector(this.types == null ? 0 : this.types.length);
        for (int i = 0; this.types != null && i < this.types.length; i++) {
            int[] pairs = this.points[i];
            // The last feature gets 1 as the third argument, and every other feature gets 0.
            LayoutNode node = new LayoutNode(this.types[i], this.nameIndexes[i], i == this.types.length - 1 ? 1 : 0);
            node.count = this.buckets[i];
            node.children = pairs;
            int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
            int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
            for (int k = 0; k + 1 < pairs.length; k += 2) {
                minX = Math.min(minX, pairs[k]);
                maxX = Math.max(maxX, pairs[k]);
                minY = Math.min(minY, pairs[k + 1]);
                maxY = Math.max(maxY, pairs[k + 1]);
            }
            // A feature without a full pair gets zero bounds instead of the MAX/MIN start values.
            if (pairs.length < 2) {
                minX = maxX = minY = maxY = 0;
            }
            // x runs along top/bottom and y along left/right, as ResponseWorker scales them
            node.setBounds(minY, minX, maxY, maxX);
            if (this.request != null) {
                node.depth = this.request.layerId;
            }
            nodes.addElement(node);
        }
        // Each call builds new nodes and replaces items.
        this.items = nodes;
        return nodes;
    }

    /** Drops the parsed feature arrays once the nodes are built. */
    public final void release() {
        // After this, buildNodes returns an empty Vector, so nodes must be built first.
        this.types = null;
        this.buckets = null;
        this.nameIndexes = null;
        this.points = null;
    }
}
