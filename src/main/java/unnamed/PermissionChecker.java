package unnamed;

import wmmg.MIDletBoot;

/**
 * Tells which optional phone APIs the MIDlet may use. Each capability number stands for an API
 * (tested by one of its classes) and, where MIDP guards it, a permission name asked of the MIDlet.
 * The answer is a byte: -128 not available or refused, 0 the user will be asked, 127 allowed.
 */
public final class PermissionChecker {
    public static final byte DENIED = -128;
    public static final byte ASK = 0;
    public static final byte ALLOWED = 127;

    /** API class and permission name of each capability; null entries are not used. */
    private static final String[][] CAPABILITIES = {
        /* 0 */ {"javax.microedition.location.LandmarkStore",
                 "javax.microedition.location.LandmarkStore.read"},
        /* 1 */ {"javax.microedition.location.LandmarkStore",
                 "javax.microedition.location.LandmarkStore.write"},
        /* 2 */ {"javax.microedition.location.LandmarkStore",
                 "javax.microedition.location.LandmarkStore.category"},
        /* 3 */ {"javax.microedition.location.LocationProvider",
                 "javax.microedition.location.Location"},
        /* 4 */ {"javax.microedition.io.file.FileConnection",
                 "javax.microedition.io.Connector.file.read"},
        /* 5 */ {"javax.microedition.io.file.FileConnection",
                 "javax.microedition.io.Connector.file.write"},
        /* 6 */ null,
        /* 7 */ null,
        /* 8 */ {"javax.wireless.messaging.MessageConnection",
                 "javax.wireless.messaging.sms.send"},
        /* 9 */ null,
        /* 10 */ null,
        /* 11 */ null,
        /* 12 */ null,
        /* 13 */ {"javax.microedition.media.Manager", null},
    };

    private final MIDletBoot midlet;
    /** Answers found so far, by capability; 1 marks "not yet asked". */
    private final byte[] answers = new byte[CAPABILITIES.length];

    public PermissionChecker(MIDletBoot midlet) {
        this.midlet = midlet;
        // 1 marks "not yet asked" because it is none of DENIED, ASK or ALLOWED.
        for (int i = 0; i < this.answers.length; i++) {
            this.answers[i] = 1;
        }
    }

    /** The answer for a capability, found now and kept. */
    public final synchronized byte checkPermission(short capability) {
        // Negative or too-large capability numbers answer DENIED and are never stored.
        if (capability < 0 || capability >= CAPABILITIES.length) {
            return DENIED;
        }
        if (this.answers[capability] == 1) {
            // Looked up once only. A later change of the phone's permission is not seen.
            this.answers[capability] = this.find(CAPABILITIES[capability]);
        }
        return this.answers[capability];
    }

    private byte find(String[] entry) {
        if (entry == null) {
            return DENIED;
        }
        try {
            // On a phone without the optional API the class is missing. Throwable is caught
            // because that can surface as an Error such as NoClassDefFoundError.
            Class.forName(entry[0]);
        } catch (Throwable e) {
            return DENIED;
        }
        // Capabilities with no permission name, such as 13, need only the class.
        if (entry[1] == null) {
            return ALLOWED;
        }
        // MIDP permission codes: 1 granted, 0 refused. Anything else, such as -1 (undecided),
        // means the user will be asked.
        switch (this.midlet.checkPermission(entry[1])) {
        case 1:
            return ALLOWED;
        case 0:
            return DENIED;
        default:
            return ASK;
        }
    }

    /** The answer for a capability (the same as checkPermission). */
    public final byte getFlag(short capability) {
        return this.checkPermission(capability);
    }

    /** True when the capability can be used, asking the user if need be. */
    public final boolean hasPermission(short capability) {
        // ASK counts as usable, so the phone asks the user on first use.
        return this.checkPermission(capability) != DENIED;
    }
}
