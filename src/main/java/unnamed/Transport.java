package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * The Bluetooth GPS link, position source 2 of the positioning hub. connect(screen) searches the
 * radio for devices offering a serial port service and lists them on the search screen;
 * connect(url, name) makes the chosen service the hub's source, whose scheduler then reads the
 * device's position sentences.
 */
public final class Transport extends Action implements DiscoveryListener {
    /**
     * Serial Port Profile service class.
     */
    private static final UUID SERIAL_PORT = new UUID(0x1101);

    private DiscoveryAgent agent;
    private DeviceSearchScreen listener;
    private final Vector devices = new Vector();
    private int deviceIndex;
    /**
     * -1 while no service search is running.
     */
    private int searchId = -1;
    private boolean searching;
    private String url;
    public String name;

    public Transport(int index, RecordBase hub) {
        super(index, hub);
    }

    public final int getCode() {
        return 2;
    }

    /**
     * The source reads the chosen device's sentences: stage 1, 5 s between reconnects, 1 s after
     * an error for up to 3 tries.
     */
    public final Callback createCommand() {
        return new TaskScheduler(owner, url, 1, 5000, 1000, 3);
    }

    /**
     * Starts a device inquiry; each device with a serial port service is added to the screen,
     * and the screen hears tryFinish() when the search is over.
     */
    public final void connect(DeviceSearchScreen screen) throws BluetoothStateException {
        synchronized (this) {
            // Clears the old listener first, so an earlier screen hears nothing of this search.
            cancelSearch();
            listener = screen;
            devices.removeAllElements();
            deviceIndex = 0;
            agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            searching = true;
        }
        // Called outside the lock, which the discovery callbacks take. When the inquiry does not
        // start, the search ends at once, so the screen still hears tryFinish().
        if (!agent.startInquiry(DiscoveryAgent.GIAC, this)) {
            finishSearch();
        }
    }

    /**
     * Makes the service at url (named name) the hub's position source.
     */
    public final void connect(String url, String name) {
        synchronized (this) {
            cancelSearch();
            this.url = url;
            this.name = name;
        }
        // A null url only ends the search and clears url and name; no source is started.
        if (url != null) {
            fire();
        }
    }

    /**
     * Ends any search and, when this link is the hub's source, stops it.
     */
    public final void close() {
        synchronized (this) {
            cancelSearch();
        }
        if (owner.icon == this) {
            owner.stopTracking();
        }
    }

    private void cancelSearch() {
        // The inquiry and a running service search are cancelled only while searching. searchId
        // and listener are cleared in every case.
        if (searching && agent != null) {
            searching = false;
            agent.cancelInquiry(this);
            if (searchId != -1) {
                agent.cancelServiceSearch(searchId);
            }
        }
        searchId = -1;
        listener = null;
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        synchronized (this) {
            // A device reported twice is kept once.
            if (searching && !devices.contains(device)) {
                devices.addElement(device);
            }
        }
    }

    public final void inquiryCompleted(int discType) {
        searchNext();
    }

    /**
     * Asks the devices one after the other for their serial port service.
     */
    private void searchNext() {
        RemoteDevice device = null;
        synchronized (this) {
            // Reset before the next search, so cancelSearch never cancels a transaction that has
            // already completed.
            searchId = -1;
            if (searching && deviceIndex < devices.size()) {
                device = (RemoteDevice) devices.elementAt(deviceIndex++);
            }
        }
        // This branch runs when the list is used up or the search was cancelled.
        if (device == null) {
            finishSearch();
            return;
        }
        try {
            int id = agent.searchServices(null, new UUID[] { SERIAL_PORT }, device, this);
            synchronized (this) {
                searchId = id;
            }
        } catch (BluetoothStateException e) {
            // A device whose search cannot start is skipped. The recursion is at most as deep as
            // the list is long.
            searchNext();
        }
    }

    public final void servicesDiscovered(int transID, ServiceRecord[] records) {
        DeviceSearchScreen screen;
        synchronized (this) {
            screen = listener;
        }
        for (int i = 0; records != null && i < records.length; i++) {
            String serviceUrl = records[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
            // Records without a URL are skipped, and nothing is listed once the search was
            // cancelled.
            if (serviceUrl == null || screen == null) {
                continue;
            }
            RemoteDevice device = records[i].getHostDevice();
            // The address is the fallback when the friendly name is empty or cannot be read. With
            // false, a cached name may be used.
            String label = device.getBluetoothAddress();
            try {
                String friendly = device.getFriendlyName(false);
                if (friendly != null && friendly.length() > 0) {
                    label = friendly;
                }
            } catch (IOException e) {
            }
            // A device that calls itself a GPS is listed first.
            boolean gps = label.toUpperCase().indexOf("GPS") >= 0;
            screen.addEntry(label, serviceUrl, gps);
            // Only the first usable record is listed, so each device appears once per callback.
            break;
        }
    }

    public final void serviceSearchCompleted(int transID, int respCode) {
        searchNext();
    }

    private void finishSearch() {
        DeviceSearchScreen screen;
        synchronized (this) {
            // tryFinish() is heard at most once per search, and never after a cancel.
            screen = searching ? listener : null;
            searching = false;
        }
        if (screen != null) {
            screen.tryFinish();
        }
    }
}
