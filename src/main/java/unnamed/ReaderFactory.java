package unnamed;

/**
 * Makes the map file readers of ContentStore from their definitions (the map file's URL); while
 * enabled is false no reader is asked.
 */
public final class ReaderFactory implements CacheListener {
    public boolean enabled = true;

    /** Null for an empty definition. */
    public final CacheReader create(String definition, int mode) {
        if (definition == null || definition.length() == 0) {
            return null;
        }
        // Every call makes a new reader. The mode is passed through unchanged.
        return new CacheReader(definition, this, mode);
    }

    /** A reader waits for its own header check before it takes requests. */
    public final boolean isReady() {
        // Always false, so requests wait until each reader has checked its header.
        return false;
    }

    public final void onHeaderChecked(TileMapReader reader, MapHeader header) {
        // An unusable map file is only logged here. The reader itself is left as it is.
        if (!reader.isValid()) {
            System.out.println("map file not usable");
        }
    }
}
