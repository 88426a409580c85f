/*
 * Starts and stops location tracking for a RecordBase controller and reports progress as status
 * numbers through controller.setStatus. onAccept checks permission, obtains a LocationProvider
 * from a Criteria with no settings changed, and hands it to a LocationMonitorImpl that is seeded
 * with the provider's current state and then started. onCancel undoes this in reverse order: it
 * stops the monitor, resets the provider, and reports status 0. The tracker passes itself to both
 * setStatus and the monitor as the callback.
 */
package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

public final class GpsTracker implements Callback {

   
    private RecordBase controller;

   
    private LocationMonitor monitor;

   
    private LocationProvider provider;

   
    public GpsTracker(RecordBase controller) {
        this.controller = controller;
    }

   
    public final void onAccept() {
        // When checkPermission returns -128, no provider is requested and status 6 is reported.
        // This is the same status that a SecurityException produces below.
        if (controller.permissions.checkPermission((short) 3) == -128) {
            controller.setStatus(this, 6);
            return;
        }
        try {
            // Status 1 is reported before getInstance, so the controller sees it even when the
            // request then fails with status 4 or 6.
            controller.setStatus(this, 1);
            provider = LocationProvider.getInstance(buildCriteria());
            if (provider != null) {
                monitor = createMonitor(controller, this);
                // The monitor gets the provider's current state before start, so it does not wait
                // for a state change to learn it.
                monitor.setState(provider.getState());
                monitor.start(provider);
            } else {
                controller.setStatus(this, 4);
            }
        } catch (LocationException e) {
            controller.setStatus(this, 4);
        } catch (SecurityException e) {
            controller.setStatus(this, 6);
        }
    }

   
    public final void onCancel() {
        if (monitor != null) {
            // The monitor is stopped before the provider is reset, while the provider it was
            // started with is still available. The fields are nulled so a repeated cancel skips
            // these steps.
            monitor.stop(provider);
            monitor = null;
        }
        if (provider != null) {
            provider.reset();
            provider = null;
        }
        if (controller != null) {
            controller.setStatus(this, 0);
        }
    }

   
    private static Criteria buildCriteria() {
        return newCriteria();
    }

    private static LocationMonitor createMonitor(RecordBase controller, GpsTracker callback) {
        return new LocationMonitorImpl(controller, callback);
    }

    private static Criteria newCriteria() {
        return new Criteria();
    }
}
