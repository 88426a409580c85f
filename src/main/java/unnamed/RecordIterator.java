package unnamed;

/**
 * Walks the records of a rule block. The block starts with a header (cacheable u8, tile x and y
 * s32, level u8) and a record count u16; each record is its layer id u8 (recordId), its slot u8
 * (layer) and a presence mask u32, followed, when the slot's bit is set, by the payload that
 * CacheReader reads from stream.
 */
public final class RecordIterator {
    /** Header of a rule block. */
    public static final class Header {
        public boolean mapId;
        public int x;
        public int y;
        public int scale;
    }

    public BitStream stream;
    public Header header;
    public boolean hasNext;
    public boolean hasMore;
    public int recordId;
    public int layer;
    public int presenceMask;
    private int remaining;

    public RecordIterator(BitStream stream, KeyEvent request, TileMapReader reader) {
        this.stream = stream;
        this.header = new Header();
        if (stream == null) {
            this.hasNext = false;
            return;
        }
        // Fields are read in stream order. The u32 coordinates are cast to int, so values above
        // 2^31-1 come out negative, as s32.
        this.header.mapId = stream.readUnsignedByte() != 0;
        this.header.x = (int) stream.readUnsignedInt();
        this.header.y = (int) stream.readUnsignedInt();
        this.header.scale = stream.readUnsignedByte();
        this.remaining = stream.readChar();
        // A block with count 0, or one too short for a first record head, leaves hasNext false.
        this.hasNext = this.remaining > 0 && readRecord();
    }

    private boolean readRecord() {
        // A record head is 6 bytes: id u8, slot u8 and mask u32.
        if (this.stream.remaining() < 6) {
            return false;
        }
        this.recordId = this.stream.readUnsignedByte();
        this.layer = this.stream.readUnsignedByte();
        this.presenceMask = (int) this.stream.readUnsignedInt();
        // remaining still counts the current record, so more follow only while it is above 1.
        this.hasMore = this.remaining > 1;
        return true;
    }

    /** Moves to the next record; false after the last one. */
    public final boolean advance() {
        // The next head is read where the stream stands, so the current payload must already be
        // consumed. With count 3, the third advance returns false.
        this.remaining--;
        if (this.remaining <= 0) {
            this.hasMore = false;
            return false;
        }
        return readRecord();
    }
}
