package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Starts the program as the phone does, in Headless MicroEmulator inside the test's JVM: record
 * stores in memory (a clean start), the MIDlet on the system class loader so a test reaches the
 * program's own objects, and the application properties of navigator.jad. Surefire gives every
 * test class a JVM of its own.
 */
final class Phone {

    private Phone() {
    }

    /**
     * Starts the server stand-in on a free loopback port with stubs/server/data.txt and points the
     * program's server list at it (the "servers" property ServerList reads); call before start.
     * Its favourites file starts empty.
     */
    static com.sun.net.httpserver.HttpServer startServer() throws Exception {
        // The temporary file gives a unique name. Deleting it means the favourites start with no
        // file.
        java.io.File favorites = java.io.File.createTempFile("navserver-favorites", ".dat");
        favorites.delete();
        favorites.deleteOnExit();
        System.setProperty("server.favorites", favorites.getPath());
        // Port 0 lets the system choose a free port.
        com.sun.net.httpserver.HttpServer http = server.NavServer.start(0, "stubs/server/data.txt");
        // Must be set before start, since the server list is read from it.
        System.setProperty("servers", "127.0.0.1:" + http.getAddress().getPort());
        return http;
    }

    /** Boots wmmg.MIDletBoot and waits until the main menu (screen 0) is shown. */
    static MIDlet start() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "wmmg.MIDletBoot",
                "--propertiesjad", "navigator.jad"});
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                // current() is null until the MIDlet has set a displayable.
                return BaseScreen.navigator != null && BaseScreen4.currentScreen == 0
                        && current() != null;
            }
        });
        return MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Null before a MIDlet has been created.
        return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    /** Shows a screen as its callers do and waits until it is the current one. */
    static BaseScreen show(final int id) throws Exception {
        BaseScreen.navigator.switchTo(id, true);
        waitFor("screen " + id, new Condition() {
            public boolean holds() {
                return BaseScreen4.currentScreen == id;
            }
        });
        return BaseScreen.navigator.screens[id];
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Polls every 50 ms for up to 20 seconds. An exception from the condition ends the wait.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
