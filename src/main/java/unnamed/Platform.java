package unnamed;

/**
 * What the phone this build runs on offers: a MIDP 2.0 keypad phone with network, record store
 * and soft keys, no touch screen, no back key and no native activation view. The activation check
 * always stays in force.
 */
public final class Platform {
    /** Name of the client build sent to the server. */
    private static final String CLIENT_TYPE = "midp2";
    /** Version of the client. */
    private static final String VERSION = "1.0.0";

    /**
     * No instances are made: every answer is a static query.
     */
    private Platform() {
    }

    /** The full client (stored results, start at the map screen) runs here. */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Each answer is fixed for this build. Callers branch on them, so changing a value switches
     * that feature wherever it is asked.
     */
    public static boolean isTouchDevice() {
        return false;
    }

    /** No full keyboard: text is typed on the keypad. */
    public static boolean hasKeyboard() {
        return false;
    }

    /** No dedicated back key: screens offer a Back command. */
    public static boolean hasBackKey() {
        return false;
    }

    /** Not a small-screen build. */
    public static boolean isCompact() {
        return false;
    }

    public static boolean isAndroid() {
        return false;
    }

    public static boolean hasNetwork() {
        return true;
    }

    /** A MIDlet cannot restart itself. */
    public static boolean canRestart() {
        return false;
    }

    /** No native activation view: activation runs through the client's own screens. */
    public static boolean hasNativeView() {
        return false;
    }

    /** The activation check is never switched off. */
    public static boolean isActivationDisabled() {
        return false;
    }

    /** Activation type 1: by code, through the request screen. */
    public static int getPrimaryActivationType() {
        return 1;
    }

    public static boolean isSearchDisabled() {
        return false;
    }

    public static boolean isInfoDisabled() {
        return false;
    }

    public static boolean supportsExport() {
        return true;
    }

    public static boolean supportsOptions() {
        return true;
    }

    public static boolean supportsMessages() {
        return true;
    }

    public static boolean supportsSharing() {
        return true;
    }

    public static boolean supportsJoinGroup() {
        return true;
    }

    public static boolean supportsStepSize() {
        return true;
    }

    /** The phone's platform name (microedition.platform), or "unknown". */
    public static String getDeviceId() {
        // getProperty gives null when the phone does not define the property, hence the "unknown"
        // fallback.
        String id = System.getProperty("microedition.platform");
        return id == null ? "unknown" : id;
    }

    public static String getAppVersion() {
        return VERSION;
    }

    /** Client id sent with uploads: client type and version. */
    public static String getClientId() {
        // Example: "midp2-1.0.0".
        return CLIENT_TYPE + "-" + VERSION;
    }

    public static String getClientType() {
        return CLIENT_TYPE;
    }
}
