package unnamed;

/**
 * A reply another reader released that may belong to this map file, kept until it is searched.
 */
public final class PendingRelease {
    public KeyEvent key;
    public BitStream data;

    /**
     * Key and data are kept as given. Both fields stay public and may be replaced later.
     */
    public PendingRelease(KeyEvent key, BitStream data) {
        this.key = key;
        this.data = data;
    }
}
