package unnamed;

/**
 * Tile feature argument without a payload besides one flag bit.
 */
public final class FlagArg extends TileFeatureArg {
    public boolean flag;

    /**
     * The type is not kept.
     */
    public FlagArg(int type) {
    }

    public final boolean read(int index, BitStream stream, Writer2 writer, TileFeatureArg previous, boolean store) {
        // Reads exactly one bit and never reports failure.
        this.flag = stream.readBits(1) == 1;
        return true;
    }
}
