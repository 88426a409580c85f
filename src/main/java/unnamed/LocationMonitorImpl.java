/*
 * Hands provider callbacks to a worker thread so the caller is updated off the provider's thread.
 * Callbacks store the newest location and state under this object's lock and wake the worker. The
 * worker waits until a location, a state change or a stop is pending, delivers the location, then
 * reports the state once per change. Only the latest location is kept, so an update replaced
 * before the worker wakes is dropped.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public final class LocationMonitorImpl extends LocationMonitor implements LocationListener
{
    private Location pendingLocation;
    /**
     * Starts equal to lastState, so the worker blocks until the first update or state arrives.
     */
    private volatile int lastDeliveredState = Integer.MIN_VALUE;
    private int lastState = Integer.MIN_VALUE;
    public boolean running;

    public LocationMonitorImpl(RecordBase caller, GpsTracker info) 
    {
        super(caller, info);
    }

    public final void locationUpdated(LocationProvider provider, Location location)
    {
        offer(location, provider);
    }

    public final void providerStateChanged(LocationProvider provider, int newState)
    {
        setState(newState);
    }

    private synchronized void offer(Location location, LocationProvider provider)
    {
        pendingLocation = location;
        if (provider != null)
        {
            lastState = provider.getState();
        }
        notifyAll();
    }

    public final synchronized void setState(int newState)
    {
        lastState = newState;
        notifyAll();
    }

    private synchronized Location takeLocation()
    {
        while (pendingLocation == null && lastState == lastDeliveredState && running)
        {
            try
            {
                wait();
            }
            catch (InterruptedException interrupted)
            {
            }
        }
        Location location = pendingLocation;
        pendingLocation = null;
        return location;
    }

    public final void startProvider(LocationProvider provider)
    {
        // Asks for updates about once a second with default timeout and age; each start also
        // begins a new worker thread.
        provider.setLocationListener(this, 1, -1, -1);
        running = true;
        spawnThread();
    }

    private void spawnThread()
    {
        Thread worker = new Thread(this);
        worker.start();
    }

    public final void stopProvider(LocationProvider provider)
    {
        provider.setLocationListener(null, -1, -1, -1);
        synchronized (this)
        {
            // Clearing running and notifying lets a waiting worker leave takeLocation with null
            // and end its loop.
            pendingLocation = null;
            running = false;
            notifyAll();
        }
    }

    public final void run()
    {
        while (running)
        {
            processNext();
        }
    }

    private void processNext()
    {
        Location location;
        if ((location = takeLocation()) != null)
        {
            deliverLocation(location, lastState);
        }
        if (lastState != lastDeliveredState)
        {
            onStatus(lastState);
            lastDeliveredState = lastState;
        }
    }
}
