package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J16 the phone's GPS into the positioning hub, J15 the Bluetooth GPS search (19) on bluecove's
 * emulated radio (EmuServer and the device stand-in in JVMs of their own), J18 a position report.
 * The phone starts without a GPS track; the Bluetooth GPS sends another track than the phone's.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PositionTest {
    private static Process radio;
    private static Process device;
    private static String port;
    private static File btTrack;

    @BeforeClass
    public static void start() throws Exception {
        // Takes a free port and closes the socket, so EmuServer can bind to that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = String.valueOf(free.getLocalPort());
        }
        radio = java("-Dbluecove.emulator.properties=stubs/gps/bluecove.emulator.properties",
                "com.intel.bluetooth.emu.EmuServer", "--port", port);
        // Waits until EmuServer accepts connections on the port.
        Phone.waitFor("the emulated radio", () -> {
            try (Socket s = new Socket("localhost", Integer.parseInt(port))) {
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        });
        btTrack = File.createTempFile("bttrack", ".txt");
        btTrack.deleteOnExit();
        // The first point (51.5, -0.1) is the fix waited for in test b.
        Files.write(btTrack.toPath(), Arrays.asList("51.5 -0.1 10 90", "51.5 -0.0999 10 90"));
        // Set before the phone starts, so bluecove in this JVM uses the emulated radio on that
        // registry port.
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", port);
        Phone.startServer();
        Phone.start();
    }

    @AfterClass
    public static void stop() {
        radio.destroy();
        if (device != null) {
            device.destroy();
        }
    }

    /** A JVM of its own on the test class path, reaching the emulated radio. */
    private static Process java(String... args) throws Exception {
        // The child JVM uses the same class path and registry, so it shares the emulated radio.
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java")
                .getPath(), "-cp", System.getProperty("java.class.path"), "-Dbluecove.emu.rmiRegistryHost=localhost",
                "-Dbluecove.emu.rmiRegistryPort=" + port));
        command.addAll(Arrays.asList(args));
        // stderr is merged into stdout, so the device's output can be read from one stream.
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    /** Waits for the dialog with this title and text and presses its first button. */
    private static void confirm(int title, int text) throws Exception {
        String words = BaseScreen.resources.get((short) title) + "/" + BaseScreen.resources.get((short) text);
        Phone.waitFor("dialog " + words, () -> BaseScreen.navigator.getActiveLayer() instanceof CommandScreen10
                && words.equals(((CommandScreen10) BaseScreen.navigator.getActiveLayer()).title + "/"
                        + ((CommandScreen10) BaseScreen.navigator.getActiveLayer()).text));
        ((ItemListener) ((CommandScreen10) BaseScreen.navigator.getActiveLayer()).commands.elementAt(0)).onAction();
    }

    /**
     * Degrees to MC2 units. For example mc2(0.001) = 11930, the tolerance used below.
     */
    private static int mc2(double degrees) {
        return (int) Math.round(degrees * 1.19304647111E07);
    }

    private static void waitForFixNear(double lat, double lon) throws Exception {
        PlaybackState hub = BaseScreen.game.routing;
        // The hub must be active and within 0.001 degrees on both axes.
        Phone.waitFor("a fix near " + lat + "," + lon, () -> hub.isActive()
                && Math.abs(hub.latitude - mc2(lat)) < mc2(0.001) && Math.abs(hub.longitude - mc2(lon)) < mc2(0.001));
    }

    @Test
    public void a_withoutAFixTheRoutePlannerOffersTheBluetoothGps() throws Exception {
        // The tests share one phone and run in name order, a to d. Each one starts where the last
        // one ended.
        assertEquals(1, BaseScreen.game.routing.getStatus());
        assertFalse(BaseScreen.game.routing.hasFix());
        ViewBase planner = (ViewBase) Phone.show(3);
        ((ActionCommand) planner.routeCommand).listener.commandAction(planner.routeCommand, null);
        confirm(201, 668);
        assertEquals(19, BaseScreen4.currentScreen);
    }

    @Test
    public void b_theBluetoothGpsIsFoundConnectedFollowedAndDisconnected() throws Exception {
        PlaybackState hub = BaseScreen.game.routing;
        // no device yet: nothing found, retry
        confirm(587, 586);
        // The device is started only after this first search has found nothing.
        confirm(43, 45);
        device = java("-Dbluecove.stack=emulator", "gps.BtGpsDevice", btTrack.getPath());
        BufferedReader out = new BufferedReader(new InputStreamReader(device.getInputStream()));
        // Blocks until the device prints its line naming BtGpsDevice.
        for (String line = out.readLine(); !line.contains("BtGpsDevice"); line = out.readLine()) {
        }
        confirm(587, 586);
        InfoPanel screen = (InfoPanel) BaseScreen.navigator.screens[19];
        Form list = field(screen, "panel", Form.class);
        // A null message marks the end of the search.
        Phone.waitFor("the device listed", () -> field(list, "message", String.class) == null && list.size() > 0);
        // a device that names itself a GPS is marked and listed first
        assertEquals("* GPS stand-in", ((ActionButton) list.getItem(0)).text);
        assertEquals(0, screen.getSelectedIndex());
        // secondaryCommand connects the chosen device. primaryCommand on the same screen
        // disconnects it.
        screen.commandAction(screen.secondaryCommand, null);
        confirm(42, 41);
        waitForFixNear(51.5, -0.1);
        assertEquals(BaseScreen.resources.getString((short) 587), hub.getLabel());
        assertEquals(0, BaseScreen4.currentScreen);
        // disconnect from the screen
        InfoPanel again = (InfoPanel) Phone.show(19);
        again.commandAction(again.primaryCommand, null);
        assertFalse(hub.isEnabled());
        assertEquals(0, hub.getStatus());
        assertEquals(0, BaseScreen4.currentScreen);
    }

    @Test
    public void c_thePhoneGpsFixReachesTheHubTheMapAndThePlanner() throws Exception {
        NavigationSettings game = BaseScreen.game;
        // Set before record 1 is fired.
        System.setProperty("location.track", "stubs/track.txt");
        game.routing.getRecord(1).fire();
        waitForFixNear(52.3703, 4.8903);
        assertEquals(BaseScreen.resources.getString((short) 585), game.routing.getLabel());
        // the map follows, its GPS status icon shows the fix (5)
        Phone.waitFor("the map at the fix", () -> Math.abs(game.mapView.posX - mc2(4.8903)) < mc2(0.001)
                && Math.abs(game.mapView.posY - mc2(52.3703)) < mc2(0.001)
                && game.routeView.navigationScreen.infoPanel.getStatusCode() == 5);
        ViewBase planner = (ViewBase) Phone.show(3);
        ((ActionCommand) planner.routeCommand).listener.commandAction(planner.routeCommand, null);
        assertEquals(BaseScreen.resources.getString((short) 677), game.origin.getName());
        // The origin's latitude must be within 0.001 degrees of the fix.
        assertEquals(mc2(52.3703), game.origin.getY(), mc2(0.001));
    }

    @Test
    public void d_aPositionReportReachesTheServer() throws Exception {
        HistoryScreen own = (HistoryScreen) Phone.show(9);
        own.commandAction(own.leftCommand, null);
        Phone.waitFor("the report", () -> !server.NavServer.TRACKS.isEmpty());
        String report = server.NavServer.TRACKS.get(0);
        // Matches a user_track_item line, then any one line, then the lat and lon lines as signed
        // integers.
        Matcher item = Pattern.compile("user_track_item .*\\n.*\\nlat: (-?\\d+)\\nlon: (-?\\d+)").matcher(report);
        assertTrue(report, item.find());
        assertEquals(mc2(52.3703), Integer.parseInt(item.group(1)), mc2(0.001));
        assertEquals(mc2(4.8903), Integer.parseInt(item.group(2)), mc2(0.001));
        // the place form opens on the own position
        assertEquals(6, BaseScreen4.currentScreen);
        assertEquals(BaseScreen.resources.getString((short) 677), BaseScreen.game.current.getName());
    }

    private static <T> T field(Object o, String name, Class<T> type) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(o));
    }
}
