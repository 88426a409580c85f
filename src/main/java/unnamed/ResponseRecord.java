package unnamed;

/**
 * The bytes a map file reader found for a request.
 */
public final class ResponseRecord {
    public byte[] data;

    public ResponseRecord(byte[] data) {
        // The array is kept as given, not copied, so later changes by the caller show in the
        // record.
        this.data = data;
    }
}
