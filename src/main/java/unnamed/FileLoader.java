package unnamed;

/**
 * Reads chunks of a map file: length bytes from offset into buffer, then reports the count read
 * (or -1) to the listener's onSelect.
 */
public interface FileLoader {

    /**
     * The offset is the last argument, after the listener.
     */
    void readFrom(byte[] buffer, int length, SelectionListener listener, int offset);
}
