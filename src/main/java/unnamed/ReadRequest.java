package unnamed;

/**
 * A queued read of a CacheReader: the key, and the listener the found records go to. Two
 * requests are equal when their keys are.
 */
public final class ReadRequest {
    public KeyEvent key;
    private Listener listener;
    private boolean silent;

    /** silent: the records come from a map file and need not be stored in the caches. */
    public ReadRequest(KeyEvent key, Listener listener, boolean silent) {
        this.key = key;
        this.listener = listener;
        this.silent = silent;
    }

    /** Hands the data found for the key (null when not found) to the listener. */
    public final void complete(BitStream data) {
        deliver(this.key, data);
    }

    public final void deliver(KeyEvent reply, BitStream data) {
        // Nothing is delivered without a listener or a key. Null data is still passed on, meaning
        // "not found".
        if (this.listener != null && reply != null) {
            this.listener.writeRecord(reply, data, this.silent);
        }
    }

    public final boolean equals(Object other) {
        if (!(other instanceof ReadRequest)) {
            return false;
        }
        KeyEvent otherKey = ((ReadRequest) other).key;
        if (this.key == null || otherKey == null) {
            // Two requests without a key are equal to each other, and never equal to one with a
            // key.
            return this.key == otherKey;
        }
        // Compared by getKey(), so two KeyEvent objects with the same key make one request.
        return this.key.getKey().equals(otherKey.getKey());
    }

    public final int hashCode() {
        // Hashes the same getKey() value that equals compares, keeping hashing consistent with
        // equality.
        return this.key == null ? 0 : this.key.getKey().hashCode();
    }
}
