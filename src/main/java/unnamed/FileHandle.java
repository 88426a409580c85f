package unnamed;

/**
 * An open map file: whether it exists, its size, sequential reads (readAt) and positioned reads.
 */
public abstract class FileHandle implements IndexSource {

    public abstract boolean exists();

    public abstract int fileSize();

    /**
     * A sequential read with no offset, unlike FileLoader.readFrom.
     */
    public abstract void readAt(byte[] buffer, int length, SelectionListener listener);
}
