package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

/**
 * Reads NMEA position sentences from a connection (the named parser URL, e.g. a Bluetooth serial
 * port) and feeds the fixes ($GPRMC) to the positioning hub, reporting as its scheduler (the
 * hub's running source): status 1 while connecting or while the device has no fix, 2 with each
 * fix. It reports to its scheduler when the stream ends (done) or fails (error); reset() closes
 * the connection.
 */
public final class ParserTask extends ScheduledTask implements Runnable {

    private final String url;
    private final RecordBase record;
    private Connection connection;
    private InputStream input;
    /**
     * Volatile because reset() sets it on another thread while run() tests it before every byte
     * read.
     */
    private volatile boolean stopped;

    public ParserTask(String parserName, RecordBase record, Callback callback) {
        // The callback must be a TaskScheduler, or construction fails with a ClassCastException.
        super((TaskScheduler) callback);
        this.url = parserName;
        this.record = record;
    }

    public final void execute() {
        this.stopped = false;
        // Reading runs on its own thread so execute returns at once; stopped is cleared first so
        // an earlier reset does not end this run.
        new Thread(this, "ParserTask").start();
    }

    /**
     * Synchronized with the block in run() that stores the connection, so reset sees both fields
     * set or neither.
     */
    public final synchronized void reset() {
        this.stopped = true;
        try {
            if (this.input != null) {
                this.input.close();
            }
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (IOException e) {
        }
        // Cleared even when a close fails, so a later reset does not close the same objects again.
        this.input = null;
        this.connection = null;
    }

    public final void run() {
        // 0 when the stream ended or was stopped; otherwise the status of the failure.
        int failure = 0;
        try {
            this.record.setStatus(this.scheduler, 1);
            // A refused connection permission arrives as SecurityException and ends the run with
            // status 6.
            Connection c = Connector.open(this.url, Connector.READ);
            synchronized (this) {
                this.connection = c;
                this.input = ((InputConnection) c).openInputStream();
            }
            StringBuffer line = new StringBuffer();
            int ch;
            // Once reset() closes the stream, read throws an IOException, which counts as a stop,
            // not a failure.
            while (!this.stopped && (ch = this.input.read()) != -1) {
                if (ch == '\n') {
                    touch();
                    parse(line.toString().trim());
                    line.setLength(0);
                } else if (line.length() < 200) {
                    line.append((char) ch);
                }
            }
        } catch (IOException e) {
            // An IOException after a stop is the closing of the stream, so no error is reported.
            failure = this.stopped ? 0 : 4;
        } catch (SecurityException e) {
            failure = 6;
        } catch (RuntimeException e) {
            failure = this.stopped ? 0 : 4;
        } finally {
            // Runs on every path, so the connection is closed whether the stream ended, failed or
            // was stopped.
            reset();
        }
        // On failure the status is set and onTaskError is called before onTaskDone. onTaskDone is
        // always called.
        if (failure != 0) {
            this.record.setStatus(this.scheduler, failure);
            this.scheduler.onTaskError(this);
        }
        this.scheduler.onTaskDone(this);
    }

    /** $GPRMC,time,status,lat,N/S,lon,E/W,knots,course,... */
    private void parse(String sentence) {
        if (!sentence.startsWith("$GPRMC")) {
            return;
        }
        String[] f = TextSplitter.split(sentence, ",");
        // Field 2 is "A" only for a valid fix. A sentence with fewer than 9 fields or a void
        // status only reports searching.
        if (f.length < 9 || !"A".equals(f[2])) {
            // The device is on but has no fix (yet).
            this.record.setStatus(this.scheduler, 1);
            return;
        }
        try {
            double lat = degrees(f[3], 2);
            if ("S".equals(f[4])) {
                lat = -lat;
            }
            double lon = degrees(f[5], 3);
            if ("W".equals(f[6])) {
                lon = -lon;
            }
            // The cast drops the fraction: "12.7" knots gives 12. An empty field counts as 0.
            short knots = (short) (f[7].length() > 0 ? Double.parseDouble(f[7]) : 0);
            short course = (short) (f[8].length() > 0 ? Double.parseDouble(f[8]) : 0);
            // Status 2 and accuracy must be set before setPosition, which hands the current status
            // and accuracy to the listeners with the fix.
            this.record.setStatus(this.scheduler, 2);
            this.record.setAccuracy(this.scheduler, (byte) 1);
            this.record.setPosition(this.scheduler, CoordinateUtil.toFixed(lat), CoordinateUtil.toFixed(lon),
                    knots, course);
        } catch (NumberFormatException e) {
        }
    }

    /** ddmm.mmmm (or dddmm.mmmm) to degrees. */
    private static double degrees(String v, int degreeDigits) {
        // Example: "4807.038" with 2 degree digits gives 48 + 7.038 / 60 = 48.1173 degrees.
        double d = Double.parseDouble(v.substring(0, degreeDigits));
        double m = Double.parseDouble(v.substring(degreeDigits));
        return d + m / 60.0;
    }
}
