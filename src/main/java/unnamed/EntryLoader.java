package unnamed;

/**
 * Loads the payload of one map file entry for a CacheReader. The payload table starts at the
 * reader's tileSize offset and holds, per entry, its start and end (u32 each, width / 8 bytes per
 * entry); payloads are stored from spawnY on. The data is handed to the owner's onData.
 */
public final class EntryLoader implements SelectionListener {
    private TileMapReader headerChecker;
    private MapHeader file;
    private CacheReader owner;
    private byte[] table;
    private byte[] payload;
    private int state;

    public EntryLoader(TileMapReader headerChecker, MapHeader file, CacheReader owner) {
        this.headerChecker = headerChecker;
        this.file = file;
        this.owner = owner;
    }

    /** Loads the entry a search found. */
    public final void load(int entry) {
        this.state = 1;
        // A row is at least 8 bytes, room for the two u32 values read in onSelect. For example,
        // width 128 gives 16-byte rows.
        int rowSize = Math.max(8, this.headerChecker.width / 8);
        this.table = new byte[8];
        // Only the first 8 bytes of the row are read, its start and end.
        this.file.readFrom(this.table, 8, this, this.headerChecker.tileSize + entry * rowSize);
    }

    /** Loads the rule block a lookup rule points at; blocks are entries too. */
    public final void loadRule(int block) {
        load(block);
    }

    public final void onSelect(int bytesRead) {
        // A failed or empty read ends the load at either stage and reports null to the owner.
        if (bytesRead <= 0) {
            this.state = 0;
            this.owner.onData(null);
            return;
        }
        if (this.state == 1) {
            BitStream row = new BitStream(this.table);
            int start = (int) row.readUnsignedInt();
            int end = (int) row.readUnsignedInt();
            // An empty or reversed range means the entry has no payload.
            if (end <= start) {
                this.state = 0;
                this.owner.onData(null);
                return;
            }
            this.state = 2;
            this.payload = new byte[end - start];
            this.file.readFrom(this.payload, this.payload.length, this, this.headerChecker.spawnY + start);
            return;
        }
        // State and buffer are cleared before onData, so the owner may start the next load from
        // inside that callback.
        this.state = 0;
        byte[] read = this.payload;
        this.payload = null;
        this.owner.onData(new BitStream(read));
    }
}
