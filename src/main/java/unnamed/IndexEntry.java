package unnamed;

/**
 * One entry of an index: a search bound of a BinarySearcher (a copied index chunk), or a route
 * index record (id u32, offset u32, type u8).
 */
public final class IndexEntry extends BufferedChunk {
    /** 0xFFFFFFFF matches every type. */
    public long id;
    public int type;

    public final void read(BitStream in) {
        // Field order must match the 9-byte record: id 4 bytes, offset 4, type 1.
        this.id = in.readUnsignedInt();
        // An offset above 2^31-1 turns negative in the cast.
        this.offset = (int) in.readUnsignedInt();
        this.type = in.readUnsignedByte();
    }

    /** Copies a loaded index chunk. */
    public final void copyFrom(BufferedChunk chunk) {
        this.index = chunk.index;
        this.offset = chunk.offset;
        this.loaded = chunk.loaded;
        this.capacity = chunk.capacity;
        // The buffer is copied, so later changes to the chunk's data do not reach this entry.
        this.data = chunk.data == null ? null : new byte[chunk.data.length];
        if (this.data != null) {
            System.arraycopy(chunk.data, 0, this.data, 0, this.data.length);
        }
    }

    public final void assign(IndexEntry other) {
        // copyFrom leaves id and type alone, so they are set after it.
        copyFrom(other);
        this.id = other.id;
        this.type = other.type;
    }

    /** True when target sorts before the key of entry. */
    public static boolean precedes(String target, BufferedChunk entry) {
        // Only the key is trimmed, so trailing spaces in the index do not change the order.
        return target.compareTo(entry.getKey().trim()) < 0;
    }
}
