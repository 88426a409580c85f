package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 * The positioning hub: one position source runs at a time (the phone's GPS, a Bluetooth GPS or
 * the route simulation) and reports its status, accuracy and fixes here; the hub keeps the last
 * fix and passes every fix on to its position listeners.
 * <p>
 * Status codes: 0 stopped, 1 searching, 2 fix available, 3 source finished, 4 no provider,
 * 5 out of service, 6 not permitted, 9 waiting to retry, 10 invalid fix.
 * <p>
 * Only the running source is heard: reports of a source that was stopped or replaced are
 * dropped. Status and accuracy reports take no lock, so a source may report while it holds its
 * own lock and the hub stops it.
 */
public abstract class RecordBase extends CachedPosition {
    public final Store store;
    public final PermissionChecker permissions;

    /**
     * The action of the source in use; its code (1 phone GPS, 2 Bluetooth GPS) picks the label.
     */
    public Action icon;
    /**
     * The running source, null when none runs.
     */
    public volatile Callback tracker;
    public volatile int state;
    public short altitude;
    /**
     * Speed of the last fix in km/h (speed is shown by the guidance view).
     */
    public float speed;
    public float speedKmh;

    /**
     * Cell values reported with a "wgchen" request.
     */
    public String wgOrigin = "";
    public String wgLine = "";
    public String wgArea = "";
    public String wgWeight = "";
    public String wgTime = "";

    private final Vector listeners = new Vector();
    /**
     * Slot 0 is never used: only indexes 1 and 2 hold actions.
     */
    private final Action[] records = new Action[3];

    public RecordBase(Store store, PermissionChecker permissions) {
        this.store = store;
        this.permissions = permissions;
    }

    /**
     * A fix is usable when its source reports status 2 and its accuracy level is 1 to 3.
     */
    public static boolean isValid(int accuracy, int status) {
        // Example: status 2 with accuracy 1 is usable. Status 2 with accuracy 0, or status 1 with
        // accuracy 1, is not.
        return status == 2 && accuracy >= 1 && accuracy <= 3;
    }

    public final synchronized boolean isValid() {
        return isValid(accuracy, state);
    }

    public final void register(PositionListener listener) {
        synchronized (listeners) {
            // Registering the same listener twice has no effect.
            if (!listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }
    }

    /**
     * The source action for an index: 1 the phone's GPS, 2 the Bluetooth GPS. The same action is
     * returned on every call; other indexes give null.
     */
    public final synchronized Action getRecord(int index) {
        if (index < 1 || index >= 3) {
            return null;
        }
        // Built on first request and then reused, so callers can compare actions by identity.
        if (records[index] == null) {
            if (index == 1) {
                records[index] = new PanelScreen(index, this);
            } else {
                records[index] = new Transport(index, this);
            }
        }
        return records[index];
    }

    /**
     * A fired source action replaces the running source with the one the action creates.
     */
    public final synchronized void onAction(Action action) {
        // The old source is stopped before the action changes, so its late reports no longer match
        // tracker and are dropped.
        stopTracking();
        icon = action;
        startPlayback();
    }

    /**
     * Starts the source of the current action, if there is one and nothing runs yet.
     */
    public final synchronized void startPlayback() {
        if (tracker == null && icon != null) {
            // tracker is set before onAccept, so reports the new source makes during onAccept are
            // already heard.
            tracker = icon.createCommand();
            tracker.onAccept();
        }
    }

    /**
     * Stops the running source; the status is then 0 (stopped).
     */
    public final void stopTracking() {
        // tracker is cleared under the lock, but onCancel runs outside it. A source holding its
        // own lock while reporting then cannot block against the hub.
        Callback running;
        synchronized (this) {
            running = tracker;
            tracker = null;
        }
        if (running != null) {
            running.onCancel();
            // Status 0 is set only when a source was actually running. Any report the old source
            // makes meanwhile is dropped, since it is no longer tracker.
            state = 0;
        }
    }

    /**
     * Stops positioning and forgets the source.
     */
    public final synchronized void close() {
        stopTracking();
        icon = null;
        state = 0;
    }

    public final void setStatus(Object source, int status) {
        // Identity check without a lock, relying on tracker being volatile. Reports from stopped
        // or replaced sources are ignored.
        if (source == tracker) {
            state = status;
        }
    }

    public final void setAccuracy(Object source, byte level) {
        if (source == tracker) {
            accuracy = level;
        }
    }

    /**
     * The status of the running source (see the status codes above).
     */
    public final int getStatus() {
        return state;
    }

    /**
     * Positioning is switched on: a source (phone GPS or Bluetooth GPS) has been chosen, whether
     * or not it has a fix yet.
     */
    public final synchronized boolean isEnabled() {
        return icon != null;
    }

    /**
     * Takes a fix: latitude and longitude in fixed-point units, speed in knots, course in degrees.
     * The listeners get it as map x (longitude) and y (latitude), like a Coordinate.
     */
    public final void setPosition(Object source, int lat, int lon, short knots, short course) {
        int status;
        byte level;
        synchronized (this) {
            // A fix from a source that is no longer running is dropped before any field changes.
            if (source != tracker) {
                return;
            }
            latitude = lat;
            longitude = lon;
            // m/s times 3.6 is km/h: 5 m/s gives 18 km/h.
            speedKmh = CoordinateUtil.knotsToMetersPerSecond(knots) * 3.6F;
            speed = speedKmh;
            flags = course;
            // The time of the last fix. It is saved by write() and tested by hasRecentStart().
            startTime = System.currentTimeMillis();
            location = new Coordinate(lon, lat);
            // Status and accuracy are copied under the lock, so listeners get the values that went
            // with this fix.
            status = state;
            level = accuracy;
        }
        PositionListener[] targets;
        synchronized (listeners) {
            // Listeners are copied first, so onPosition runs outside both locks and a listener may
            // register during the callback.
            targets = new PositionListener[listeners.size()];
            listeners.copyInto(targets);
        }
        for (int i = 0; i < targets.length; i++) {
            targets[i].onPosition(lon, lat, knots, course, (short) status, level);
        }
    }

    /**
     * A source runs and has delivered a usable fix.
     */
    public final synchronized boolean isActive() {
        return tracker != null && isValid();
    }

    /**
     * A source runs and a position is known.
     */
    public final synchronized boolean isTracking() {
        return tracker != null && location != null;
    }

    public final synchronized boolean isStopped() {
        return tracker == null;
    }

    /**
     * The source can deliver: it is neither missing nor refused.
     */
    public final synchronized boolean hasAudio() {
        // True for every status except 4 (no provider) and 6 (not permitted).
        return state != 4 && state != 6;
    }

    public final synchronized boolean hasRecentStart() {
        return startTime > 0L;
    }

    /**
     * No GPS: a source runs but has given no position yet (it searches, has no provider, is out
     * of service or not permitted), so the route planner offers the Bluetooth GPS (screen 19).
     */
    public final synchronized boolean hasUnsaved() {
        return tracker != null && location == null;
    }

    public final synchronized boolean canSave() {
        return location != null;
    }

    /**
     * Writes the stored entries: their number, then each entry.
     */
    public final synchronized void write(DataOutput out) throws IOException {
        // Exactly one entry is written. read() must accept the same layout: count, then entry id
        // and its fields.
        out.writeInt(1);
        write(1, out);
    }

    /**
     * Entry 1 is the last fix: the entry id, then time, latitude and longitude. Other entries
     * write only their id.
     */
    public synchronized void write(int entry, DataOutput out) throws IOException {
        // Not final: a subclass that writes more for an entry must also be readable by read(),
        // which knows only entry 1's fields.
        out.writeInt(entry);
        if (entry == 1) {
            out.writeLong(startTime);
            out.writeInt(latitude);
            out.writeInt(longitude);
        }
    }

    public final synchronized void read(DataInput in) throws IOException {
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            int entry = in.readInt();
            // Entries other than 1 carry only their id, matching write(int, DataOutput).
            if (entry == 1) {
                startTime = in.readLong();
                latitude = in.readInt();
                longitude = in.readInt();
                // A saved time of 0 means no fix was ever taken, so location is left as it was.
                if (startTime > 0L) {
                    location = new Coordinate(longitude, latitude);
                }
            }
        }
    }
}
