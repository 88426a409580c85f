package unnamed;

/**
 * Tile feature argument holding one signed value of rangeMax bits (at most 31).
 */
public final class RangeArg extends TileFeatureArg {
    public int rangeMax;
    public int value;

    public RangeArg(int type, int weight, int rangeMax) {
        // The type argument is not stored.
        this.weight = weight;
        this.rangeMax = rangeMax;
    }

    public final boolean read(int index, BitStream stream, Writer2 writer, TileFeatureArg previous, boolean store) {
        // With no bits to read the stream is left where it is and the value is 0.
        if (this.rangeMax <= 0) {
            this.value = 0;
            return true;
        }
        // Example: rangeMax 5 reads 5 bits as a signed value.
        this.value = stream.readSignedBits(this.rangeMax);
        return true;
    }
}
