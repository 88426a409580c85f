/*
 * Holds the hardware keys, device id, server name, session token and enabled flag of an
 * activation. The key collection is required, and callers reach it only as an enumeration of its
 * elements.
 */
package unnamed;

import java.util.Enumeration;

public final class ActivationData
{

    public ActivationData(HardwareKeyCollection keys, String deviceId, String serverName, String sessionToken, boolean enabled)
    {
        // Null keys are rejected here, so keyEntries never has to check for them.
        if(keys == null)
            throw new NullPointerException("Tried to create ActivationData without hardware keys");
        this.keys = keys;
        this.deviceId = deviceId;
        this.serverName = serverName;
        this.sessionToken = sessionToken;
        this.enabled = enabled;
    }

    public final Enumeration keyEntries()
    {
        return keys.elements();
    }

    private final HardwareKeyCollection keys;
    public final String deviceId;
    public final String serverName;
    public final String sessionToken;
    private final boolean enabled;
}
