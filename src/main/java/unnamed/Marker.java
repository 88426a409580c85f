package unnamed;

import javax.microedition.media.MediaException;

/**
 * A queued voice clip: higher priority plays first; distance is the distance it announces.
 */
public abstract class Marker {

    /** how long a clip whose player knows no length may play */
    private static final long UNKNOWN_LENGTH_MS = 2000L;

    public int priority;

    public int distance;

    /** the player of the clip */
    public SoundPlayer delegate;

    /** length in seconds */
    public int duration;

    public boolean looping;

    private boolean finished;

    /** A clip playing the phrase's sources. */
    public static Marker fromSource(MediaSource source) throws MediaException {
        return new PlayerWrapper(source);
    }

    /**
     * Starts the player (sets volume and starts) and waits until the clip has ended: for its
     * length when the player knows it, for UNKNOWN_LENGTH_MS when it does not.
     */
    public void play() {
        // Reset before starting, so an onFinished left from an earlier playing does not end this
        // wait at once.
        this.finished = false;
        if (this.delegate.start()) {
            // Waits the length plus half a second, e.g. 3500 ms for a 3 second clip; nothing is
            // waited for when start fails.
            waitFinished(this.duration > 0 ? this.duration * 1000L + 500L : UNKNOWN_LENGTH_MS);
        }
    }

    public abstract void close();

    /** Called at the end of the clip: wakes whoever waits for it. */
    public synchronized void onFinished() {
        this.finished = true;
        this.notifyAll();
    }

    /** Waits until the clip ended or the given time passed. */
    public final synchronized void waitFinished(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The time left is recomputed, so spurious wakeups do not extend the wait; an interrupt
        // ends it early.
        while (!this.finished) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return;
            }
            try {
                this.wait(left);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
