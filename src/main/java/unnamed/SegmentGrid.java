package unnamed;

import java.io.IOException;

/**
 * A mini-map grid entry used by {@link MiniMapView} to convert between
 * tile-pixel coordinates and screen coordinates. Linked list via
 * {@link #child}/{@link #parent} allows multi-level map hierarchy.
 */
public final class SegmentGrid {
    public final int originX;
    public final int originY;
    public final float pixelsPerUnit;
    public final float metersPerPixel;
    public final short offsetX;
    public final short offsetY;
    public int tileIndex;
    public SegmentGrid child;
    public SegmentGrid parent;
    public int level;
    public String label;

    /**
     * Converts an X coordinate relative to the grid origin to a screen X pixel.
     *
     * @param shiftedX the X coordinate relative to the grid origin
     * @return the screen X pixel coordinate
     */
    public final int toScreenX(float shiftedX) {
        // X scales by pixelsPerUnit read from the file; Y uses a fixed factor in toScreenY.
        return (int)(shiftedX * this.pixelsPerUnit - this.originX);
    }

    /**
     * Converts a tile pixel coordinate to an absolute X coordinate.
     *
     * @param pixelX the tile pixel X coordinate
     * @return the X coordinate in encoded units
     */
    public final int fromTileX(int pixelX) {
        // The inverse of toScreenX: metersPerPixel is 2^32 / (2π·scale).
        return (int)((pixelX + this.originX) * this.metersPerPixel);
    }

    /**
     * Converts a Y coordinate relative to the grid origin to a screen Y pixel.
     *
     * @param shiftedY the Y coordinate relative to the grid origin
     * @return the screen Y pixel coordinate
     */
    public final int toScreenY(float shiftedY) {
        return (int)(shiftedY * 6.378137E6F - this.originY);
    }

    /**
     * Converts a tile pixel coordinate to an absolute Y coordinate.
     *
     * @param pixelY the tile pixel Y coordinate
     * @return the Y coordinate in encoded units
     */
    public final int fromTileY(int pixelY) {
        return (int)((pixelY + this.originY) * 107.17319F);
    }

    /** Applies this mini-map's parameters to the given view. */
    public final void applyTo(MiniMapView minimap) throws IOException {
        minimap.grid = this;
        minimap.offsetX = this.offsetX;
        minimap.offsetY = this.offsetY;
        minimap.level = this.level;
        minimap.label = this.label;
        minimap.mode = 1;
        minimap.reader.seek(this.tileIndex);
        minimap.reload(false);
    }

    /** Applies the parent mini-map's parameters to the given view (for going up a level). */
    public final void applyToNext(MiniMapView minimap) {
        minimap.grid = this.parent;
        minimap.offsetX = 0;
        minimap.offsetY = 0;
        minimap.level = this.level;
        minimap.label = this.label;
        minimap.mode = 1;
        minimap.maxTile = 1022;
        // Seeks 24 bytes before this grid's tile index.
        minimap.reader.seek(this.tileIndex - 24);
    }

    /**
     * Creates a new SegmentGrid from a minimap file header.
     *
     * @param reader the data source positioned at the minimap header
     * @param parent the parent mini-map in the hierarchy (or null)
     * @param level      the mini-map detail level
     * @param offsetInFile   not used
     * @param label     the display label
     */
    public SegmentGrid(MapDataInput reader, SegmentGrid parent, int level, int offsetInFile, String label) throws IOException {
        this.level = level;
        this.label = label;
        reader.readShort();
        this.originX = reader.readInt();
        this.originY = reader.readInt();

        // The header must have ORIGO followed by a SCALE tag, otherwise construction fails.
        if (!MapTags.isScale(reader.readUnsignedShort())) {
            throw new IOException("MiniMap.MiniMap(): no SCALE after ORIGO");
        } else {
            this.offsetX = reader.readShort();
            this.offsetY = reader.readShort();
            int fraction = reader.readUnsignedShort();
            // The scale is an integer part plus a 16-bit fraction; a fraction of 32768 adds 0.5.
            float scale = reader.readUnsignedShort() + fraction / 65536.0F;
            this.pixelsPerUnit = scale;
            // 4.2949673E9 is 2^32 and 6.2831855 is 2π. A scale of 1 gives about 6.8E8 per pixel.
            this.metersPerPixel = 4.2949673E9F / (6.2831855F * scale);
            if (parent != null) {
                // Links both ways so the parent can step down and this grid can step back up.
                parent.child = this;
            }

            this.parent = parent;
        }
    }
}
