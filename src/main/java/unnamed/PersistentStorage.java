package unnamed;

import wmmg.MIDletBoot;

/**
 * The account and connection policy that outlives one request: the name of the account the
 * server confirmed ("" while there is none) and whether the phone lets the program connect.
 */
public final class PersistentStorage {
    private static PersistentStorage instance;

    /** "" (this very literal) until an account is known. */
    public String accountName = "";

    /**
     * Created on first call. Synchronized so all threads share one instance.
     */
    public static synchronized PersistentStorage getInstance() {
        if (instance == null) {
            instance = new PersistentStorage();
        }
        return instance;
    }

    private PersistentStorage() {
    }

    /**
     * False only when the phone has refused this MIDlet HTTP connections; an undecided permission
     * still allows a try, which makes the phone ask the user.
     */
    public final boolean isConnectAllowed() {
        NavigationSettings settings = NavigationSettings.getInstance();
        MIDletBoot midlet = settings != null ? settings.midlet : null;
        // Before settings or the MIDlet exist, connecting is allowed.
        if (midlet == null) {
            return true;
        }
        // Only code 0 (refused) blocks. 1 (granted) and -1 (undecided) allow the attempt.
        return midlet.checkPermission("javax.microedition.io.Connector.http") != 0;
    }
}
