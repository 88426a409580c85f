/*
 * Plays queued Marker sounds one at a time on whatever thread runs it. enqueue adds a marker and
 * wakes the waiting thread, takeNext blocks while the queue is empty, and run loops forever,
 * taking markers and playing and closing them unless muted or paused. Every queue access is
 * synchronized on the conductor.
 */
package unnamed;

public final class SoundConductor implements Runnable {
    private SoundQueue queue;
    public boolean muted = false;
    private boolean paused = false;
    private final NavigationSettings context;

    public static SoundConductor create(NavigationSettings context) {
        boolean hasPermission = context.getDeviceInfo().hasPermission((short)13);
        SoundConductor conductor = new SoundConductor(context);
        if (hasPermission) {
            // The conductor is registered with the settings store only when the device grants
            // permission 13; it is returned either way.
            context.settingsStore.register(conductor, "SoundConductor");
        }

        return conductor;
    }

    private SoundConductor(NavigationSettings context) {
        this.context = context;
        this.queue = new SoundQueue(new ArrayQueue());
        this.muted = this.context.active;
    }

    public final synchronized void enqueue(Marker marker) {
        // At most 10 markers wait at once; null markers and any beyond that are dropped without
        // notice.
        if (marker != null && this.queue.size < 10) {
            this.queue.add(marker);
            this.notify();
        }

    }

    private synchronized Marker takeNext() {
        while(this.queue.isEmpty()) {
            try {
                this.wait();
            } catch (InterruptedException e) {
            }
        }

        return (Marker)this.queue.poll();
    }

    public final synchronized void clear() {
        this.queue.clear();
    }

    public final void run() {
        while(true) {
            Marker marker;
            // A marker taken while muted or paused is discarded, neither played nor closed.
            if ((marker = this.takeNext()) != null && !this.muted && !this.paused) {
                marker.play();
                marker.close();
            }
        }
    }
}
