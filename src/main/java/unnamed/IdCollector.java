package unnamed;

/**
 * Collects the phone's hardware keys: fetchKeys() hands an empty key collection to the subclass's
 * identify(), which appends the keys it finds, and returns it once it holds at least one.
 */
public abstract class IdCollector implements EventHandler {
    public final CollectorContext context;

    public IdCollector(CollectorContext context) {
        this.context = context;
    }

    public abstract void identify(HardwareKeyCollection keys) throws NoKeysException;

    public final HardwareKeyCollection fetchKeys() throws WrappedException, NoKeysException {
        // A fresh empty collection each call, so keys from an earlier call never carry over.
        HardwareKeyCollection keys = new HardwareKeyCollection(new HardwareKey[0]);
        identify(keys);
        if (keys.hasNoKeys()) {
            // An identify() that appends nothing counts as failure.
            throw new NoKeysException(1);
        }
        return keys;
    }
}
