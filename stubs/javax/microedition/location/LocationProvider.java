// Stand-in for JSR-179 javax.microedition.location.LocationProvider: replays the track file named by the system property location.track.
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A provider whose fixes come from a plain text track file, one fix per line:
 * {@code latitude longitude [speed [course]]} in decimal degrees, m/s and degrees; text after
 * {@code #} is a comment. The file is named by the system property {@code location.track} and is
 * read by {@link #getInstance}. With no property, an unreadable file, a malformed line or no fix at
 * all, the provider is TEMPORARILY_UNAVAILABLE and reports nothing.
 * <p>
 * A registered listener gets the fixes one per interval on a daemon thread, starting at once and
 * looping back to the first fix after the last. Altitude and accuracies are unknown (NaN).
 */
public class LocationProvider {
    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    /** The system property naming the track file. */
    private static final String TRACK_PROPERTY = "location.track";

    /** Empty when no track could be read. */
    private final Location[] track;

    /** The thread replaying to the current listener; null when there is none. */
    private Thread replay;

    private LocationProvider(Location[] track) {
        this.track = track;
    }

    /**
     * @return a new provider replaying the track file; never null, whatever the criteria
     * @throws LocationException never: an unreadable track gives an unavailable provider instead
     */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        // Criteria are ignored and null is never returned; JSR-179 returns null when no provider
        // meets them.
        return new LocationProvider(readTrack(System.getProperty(TRACK_PROPERTY)));
    }

    /** @return AVAILABLE with a track to replay, otherwise TEMPORARILY_UNAVAILABLE */
    public int getState() {
        return track.length > 0 ? AVAILABLE : TEMPORARILY_UNAVAILABLE;
    }

    /**
     * Replaces the listener. A null listener only stops the updates.
     *
     * @param interval seconds between fixes; -1 (default) or 0 means 1 second
     * @param timeout ignored: fixes are never late
     * @param maxAge ignored: fixes are always fresh
     * @throws IllegalArgumentException if interval is below -1
     */
    public void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
        // Only interval is checked; unless interval is -1, JSR-179 also rejects a timeout or
        // maxAge below 1 other than -1, or above interval.
        if (interval < -1) {
            throw new IllegalArgumentException("interval " + interval);
        }
        synchronized (this) {
            if (replay != null) {
                replay.interrupt();
                replay = null;
            }
            if (listener == null || track.length == 0) {
                return;
            }
            // Here 0 gives a fix each second; in JSR-179, 0 means state changes only, no fixes.
            long periodMillis = interval > 0 ? interval * 1000L : 1000L;
            replay = new Thread(new Replay(listener, periodMillis), "location.track replay");
            replay.setDaemon(true);
            replay.start();
        }
    }

    /** Nothing to abort: this provider has no pending synchronous requests. The listener stays. */
    public void reset() {
    }

    private synchronized boolean isCurrent(Thread thread) {
        return replay == thread;
    }

    private final class Replay implements Runnable {
        private final LocationListener listener;
        private final long periodMillis;

        Replay(LocationListener listener, long periodMillis) {
            this.listener = listener;
            this.periodMillis = periodMillis;
        }

        public void run() {
            Thread self = Thread.currentThread();
            int next = 0;
            // The listener runs outside the provider's lock, so it may call back into the provider.
            while (isCurrent(self)) {
                listener.locationUpdated(LocationProvider.this, track[next]);
                next = (next + 1) % track.length;
                try {
                    Thread.sleep(periodMillis);
                } catch (InterruptedException replaced) {
                    return;
                }
            }
        }
    }

    private static Location[] readTrack(String path) {
        if (path == null) {
            return new Location[0];
        }
        List<Location> fixes = new ArrayList<Location>();
        int lineNumber = 0;
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                lineNumber++;
                int comment = line.indexOf('#');
                if (comment >= 0) {
                    line = line.substring(0, comment);
                }
                line = line.trim();
                if (!line.isEmpty()) {
                    fixes.add(parseFix(line.split("\\s+")));
                }
            }
        } catch (IOException e) {
            System.err.println("location.track: cannot read " + path + ": " + e);
            return new Location[0];
        } catch (IllegalArgumentException e) {
            // NumberFormatException included: a bad line makes the whole track unusable.
            System.err.println("location.track: " + path + " line " + lineNumber + ": " + e.getMessage());
            return new Location[0];
        }
        return fixes.toArray(new Location[0]);
    }

    private static Location parseFix(String[] fields) {
        if (fields.length < 2 || fields.length > 4) {
            throw new IllegalArgumentException("expected: latitude longitude [speed [course]]");
        }
        QualifiedCoordinates coordinates = new QualifiedCoordinates(
                Double.parseDouble(fields[0]), Double.parseDouble(fields[1]), Float.NaN, Float.NaN, Float.NaN);
        float speed = fields.length > 2 ? Float.parseFloat(fields[2]) : Float.NaN;
        float course = fields.length > 3 ? Float.parseFloat(fields[3]) : Float.NaN;
        return new Location(coordinates, speed, course);
    }
}
