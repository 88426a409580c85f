// Stand-in for the btspp: scheme of the phone's Generic Connection Framework (JSR-82 serial port connections; MicroEmulator has none): hands the URL on to BlueCove, whose radio is set by its bluecove.* system properties (e.g. the bluecove-emu emulated radio).
package org.microemu.cldc.btspp;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

import com.intel.bluetooth.MicroeditionConnector;

/**
 * MicroEmulator's Connector opens {@code btspp://...} through this class: a client URL
 * ({@code btspp://<address>:<channel>;...}, as ServiceRecord.getConnectionURL gives it) becomes
 * BlueCove's StreamConnection to that device, a server URL ({@code btspp://localhost:<uuid>;...})
 * its StreamConnectionNotifier.
 */
public class Connection implements ClosedConnection {

    public Connection() {
    }

    /** @param name the whole URL, {@code btspp://...} */
    public javax.microedition.io.Connection open(String name) throws IOException {
        return MicroeditionConnector.open(name);
    }
}
