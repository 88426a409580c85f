// Stand-in for a Bluetooth GPS receiver: a device on BlueCove's emulated radio (bluecove-emu's EmuServer) that offers a serial port service and sends the fixes of a track file as NMEA $GPRMC sentences, one a second.
package gps;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

/**
 * Run as {@code java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost
 * -Dbluecove.emu.rmiRegistryPort=<port> gps.BtGpsDevice [track file]} while EmuServer runs on
 * that port. The device takes the address {@link #ADDRESS} (unless {@code bluecove.deviceAddress}
 * names another); stubs/gps/bluecove.emulator.properties, given to EmuServer, names it "GPS
 * stand-in". It is discoverable and offers a Serial Port Profile service (UUID 0x1101) named
 * "GPS". Every client that connects gets the track's fixes as $GPRMC sentences, one a second,
 * from the first fix on, looping back to the first after the last, until it disconnects.
 * <p>
 * The track file has the form the JSR-179 stand-in reads ({@code location.track}): one fix a
 * line, {@code latitude longitude [speed [course]]} in decimal degrees, m/s and degrees; text after
 * {@code #} is a comment. Default: stubs/track.txt.
 */
public final class BtGpsDevice {

    /** The device's Bluetooth address on the emulated radio. */
    public static final String ADDRESS = "0B10000000A1";

    /** Knots in one m/s. */
    private static final double KNOTS_PER_MPS = 3600.0 / 1852.0;

    private BtGpsDevice() {
    }

    public static void main(String[] args) throws Exception {
        List<double[]> track = readTrack(args.length > 0 ? args[0] : "stubs/track.txt");
        if (System.getProperty("bluecove.deviceAddress") == null) {
            System.setProperty("bluecove.deviceAddress", ADDRESS);
        }
        LocalDevice local = LocalDevice.getLocalDevice();
        local.setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier service = (StreamConnectionNotifier) MicroeditionConnector.open(
                "btspp://localhost:" + new UUID(0x1101) + ";name=GPS");
        System.out.println("BtGpsDevice: " + local.getBluetoothAddress() + " \"" + local.getFriendlyName()
                + "\" sends " + track.size() + " fixes");
        while (true) {
            final StreamConnection link = service.acceptAndOpen();
            final List<double[]> fixes = track;
            new Thread("GPS link") {
                public void run() {
                    send(link, fixes);
                }
            }.start();
        }
    }

    /** Sends the fixes to one client until it goes away. */
    private static void send(StreamConnection link, List<double[]> track) {
        try {
            OutputStream out = link.openOutputStream();
            try {
                for (int i = 0;; i = (i + 1) % track.size()) {
                    out.write(sentence(track.get(i), new Date()).getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    Thread.sleep(1000);
                }
            } finally {
                out.close();
            }
        } catch (IOException | InterruptedException gone) {
            // the client disconnected
        } finally {
            try {
                link.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** {@code $GPRMC,hhmmss.00,A,ddmm.mmmm,N,dddmm.mmmm,E,knots,course,ddmmyy,,,A*cs} and CR LF. */
    static String sentence(double[] fix, Date time) {
        SimpleDateFormat clock = new SimpleDateFormat("HHmmss.00,'A',", Locale.ROOT);
        SimpleDateFormat day = new SimpleDateFormat("ddMMyy", Locale.ROOT);
        clock.setTimeZone(TimeZone.getTimeZone("UTC"));
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder s = new StringBuilder("GPRMC,").append(clock.format(time));
        angle(s, Math.abs(fix[0]), 2).append(fix[0] < 0 ? ",S," : ",N,");
        angle(s, Math.abs(fix[1]), 3).append(fix[1] < 0 ? ",W," : ",E,");
        if (!Double.isNaN(fix[2])) {
            s.append(String.format(Locale.ROOT, "%.1f", fix[2] * KNOTS_PER_MPS));
        }
        s.append(',');
        if (!Double.isNaN(fix[3])) {
            s.append(String.format(Locale.ROOT, "%.1f", fix[3]));
        }
        s.append(',').append(day.format(time)).append(",,,A");
        int checksum = 0;
        for (int i = 0; i < s.length(); i++) {
            checksum ^= s.charAt(i);
        }
        return "$" + s + String.format(Locale.ROOT, "*%02X\r\n", checksum);
    }

    /** Degrees as NMEA's ddmm.mmmm (latitude, 2 degree digits) or dddmm.mmmm (longitude, 3). */
    private static StringBuilder angle(StringBuilder s, double degrees, int degreeDigits) {
        int whole = (int) degrees;
        double minutes = (degrees - whole) * 60.0;
        String d = Integer.toString(whole);
        while (d.length() < degreeDigits) {
            d = "0" + d;
        }
        return s.append(d).append(String.format(Locale.ROOT, "%07.4f", minutes));
    }

    /** The fixes of a track file: latitude, longitude, speed (m/s) and course, NaN when not given. */
    static List<double[]> readTrack(String path) throws IOException {
        List<double[]> fixes = new ArrayList<double[]>();
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                int comment = line.indexOf('#');
                if (comment >= 0) {
                    line = line.substring(0, comment);
                }
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] f = line.split("\\s+");
                if (f.length < 2 || f.length > 4) {
                    throw new IOException(path + ": expected latitude longitude [speed [course]]: " + line);
                }
                fixes.add(new double[] {Double.parseDouble(f[0]), Double.parseDouble(f[1]),
                        f.length > 2 ? Double.parseDouble(f[2]) : Double.NaN,
                        f.length > 3 ? Double.parseDouble(f[3]) : Double.NaN});
            }
        }
        if (fixes.isEmpty()) {
            throw new IOException(path + ": no fixes");
        }
        return fixes;
    }
}
