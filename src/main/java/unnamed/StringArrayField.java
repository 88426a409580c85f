package unnamed;

/**
 * Tile feature argument holding a list of strings: a count byte, then the strings.
 */
public final class StringArrayField extends TileFeatureArg {
    public String[] values;

    public StringArrayField(int type, int weight) {
        this.weight = weight;
        this.values = new String[0];
    }

    public final boolean read(int index, BitStream stream, Writer2 writer, TileFeatureArg previous, boolean store) {
        // The strings start on a byte boundary.
        stream.alignToByte();
        // The count is one unsigned byte, so there are at most 255 strings.
        String[] read = new String[stream.readUnsignedByte()];
        for (int i = 0; i < read.length; i++) {
            read[i] = stream.readString();
        }
        // values is replaced only after every string has been read.
        this.values = read;
        return true;
    }
}
