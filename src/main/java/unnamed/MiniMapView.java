package unnamed;

import java.io.IOException;

/**
 * State of the mini-map: the grid shown, its level and label, the offset of the view and the
 * tile numbers read from the mini-map file at the grid's position.
 */
public final class MiniMapView {
    public SegmentGrid grid;
    public String label;
    public int level;
    /**
     * Upper bound on the number of tile numbers taken from one list.
     */
    public int maxTile = 1022;
    public int mode;
    public int offsetX;
    public int offsetY;
    public MapDataInput reader;
    public int[] tiles = new int[0];

    /**
     * Reads the tile list at the reader's position: a count u16, then that many tile numbers
     * (u16), at most maxTile; keepOffset leaves the view offset as it is.
     */
    public final void reload(boolean keepOffset) throws IOException {
        // Only the first maxTile numbers are read; with a count of 1500, 1022 are read and the
        // last 478 are left unread in the stream.
        int count = Math.min(this.reader.readUnsignedShort(), this.maxTile);
        int[] read = new int[count];
        for (int i = 0; i < count; i++) {
            read[i] = this.reader.readUnsignedShort();
        }
        this.tiles = read;
        // The offset is only copied when a grid is set.
        if (!keepOffset && this.grid != null) {
            this.offsetX = this.grid.offsetX;
            this.offsetY = this.grid.offsetY;
        }
    }
}
