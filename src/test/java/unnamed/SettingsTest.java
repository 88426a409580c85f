package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import wmmg.MIDletBoot;

/**
 * J12 and J13: the settings screen (4) saves the user's choices, they hold after a restart and the
 * route request and distances follow them; the account's fields go to the server (LoginScreen 10,
 * the settings' password) and a refused or empty one ends in the code's dialog.
 */
public class SettingsTest {
    private static MIDletBoot midlet;
    private static NavigationSettings game;
    private static Field instanceField;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.startServer();
        midlet = (MIDletBoot) Phone.start();
        game = BaseScreen.game;
        // The instance field is cleared to simulate a restart and always restored in finally.
        instanceField = NavigationSettings.class.getDeclaredField("instance");
        instanceField.setAccessible(true);
        // The start-up requests must finish before the tests queue their own tasks.
        Phone.waitFor("the start-up requests", () -> game.messages.workerThread != null
                && game.messages.currentTask == null && game.messages.tasks.isEmpty());
        // Start-up leaves a dialog on the active layer, which is answered here.
        answer(BaseScreen.navigator.getActiveLayer());
    }

    /** The settings built again from the store, as a new start of the program builds them. */
    private static NavigationSettings startAgain() throws Exception {
        // Clearing the instance lets create build the settings again from the store.
        instanceField.set(null, null);
        return NavigationSettings.create(game.context, game.store, midlet, new Store(), BaseScreen.storage);
    }

    @Test
    public void choicesHoldAfterARestartAndReachTheRouteAndTheUnits() throws Exception {
        SettingsScreen screen = (SettingsScreen) Phone.show(4);
        String[] lists = {"unitChoice", "routeModeChoice", "displayChoice", "routeChoice", "nameChoice",
            "tollChoice", "highwayChoice", "showRouteChoice", "rerouteChoice"};
        int[] picks = {2, 1, 1, 3, 0, 1, 1, 1, 1};
        for (int i = 0; i < lists.length; i++) {
            ((DropdownList) field(screen, lists[i])).selectedIndex = picks[i];
        }
        ((TextInputField) field(screen, "timeField")).text = "5";
        // The store is deleted first, so the wait below sees the store this save writes and not an
        // old one.
        if (Arrays.asList(RecordStore.listRecordStores()).contains("settings")) {
            RecordStore.deleteRecordStore("settings");
        }
        run(screen, "saveCommand");
        Phone.waitFor("the settings written",
                () -> Arrays.asList(RecordStore.listRecordStores()).contains("settings"));
        // The formatter is put back to metric, so the miles checked below can only come from the
        // restored settings.
        TextFormatter.getInstance().update(0, "m", "km", "yd", "mi", "km/h"); // until the restart

        try {
            NavigationSettings again = startAgain();
            assertEquals(2, again.unitSystem);
            assertEquals(1, again.routeMode);
            // Display choice 1 gives flags 27. The settings screen maps choices 0, 1 and 2 to 63,
            // 27 and 0.
            assertEquals(27, again.flags);
            assertEquals(3, again.speedMode);
            assertEquals(1, again.tollMode);
            // A pick of 1 on the showRoute and reroute lists reads back as false.
            assertFalse(again.showRoute || again.reroute);
            // The time field "5" is in minutes: 5 × 60000 = 300000 ms.
            assertEquals(300000, again.timeoutMs);
            // the distances in miles, the route asked for on foot, without tolls and highways
            StringBuffer distance = new StringBuffer();
            TextFormatter.getInstance().appendDistance(1500, distance);
            // 1500 m is about 0.93 miles, which is shown as "0.9 ".
            assertTrue(distance.toString(), distance.toString().startsWith("0.9 "));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            SavedPlace a = new SavedPlace("A", "", 1, 1, (short) 0);
            new WfRequestBuilder(out, "UTF-8", 1).writeRouteRequest(new PositionSource(a, a));
            String request = out.toString("UTF-8");
            assertTrue(request, request.contains("route_vehicle=\"pedestrian\" avoid_toll_road=\"true\" "
                    + "avoid_highway=\"true\"><route_costA>1</route_costA>"));
        } finally {
            // The running settings are put back for the other tests.
            instanceField.set(null, game);
        }
    }

    @Test
    public void theMapOpensAfterARestartWhereItWasLeft() throws Exception {
        // The default is checked first, so the check after the restart proves the saved point was
        // used.
        assertEquals(583086881, game.routeView.getCenterY()); // the first start's default point
        // centerOn takes x first, so 624798438 comes back below as Y.
        game.routeView.centerOn(58339972, 624798438); // Station Square
        midlet.destroyApp(false); // the program's exit saves the settings
        try {
            NavigationSettings again = startAgain();
            again.initServices();
            assertEquals(624798438, again.routeView.getCenterY());
            assertEquals(58339972, again.routeView.getCenterX());
        } finally {
            instanceField.set(null, game);
        }
    }

    @Test
    public void aRestartFormatsDistancesInTheUnitsOfTheFirstStart() throws Exception {
        try {
            if (Arrays.asList(RecordStore.listRecordStores()).contains("settings")) {
                RecordStore.deleteRecordStore("settings");
            }
            String[] distances = new String[2];
            // The store is deleted first, so the first start runs on defaults and saves them, and
            // the second reads them back. Both must format 1500 m alike.
            for (int start = 0; start < 2; start++) {
                NavigationSettings app = startAgain();
                app.initServices();
                StringBuffer distance = new StringBuffer();
                TextFormatter.getInstance().appendDistance(1500, distance);
                distances[start] = distance.toString();
                BaseScreen.storage.saveSettings(app);
            }
            assertEquals(distances[0], distances[1]);
        } finally {
            instanceField.set(null, game);
            // Setting the current unit system again returns the formatter to the running settings'
            // units, which the restarts changed.
            game.setUnitSystem(game.unitSystem);
        }
    }

    @Test
    public void theSearchCategoryKeptForARestartIsDroppedWhenTheServerOffersNone() throws Exception {
        game.selectedOption = game.options[1];
        BaseScreen.storage.saveSettings(game);
        try {
            NavigationSettings again = startAgain();
            // An empty category list from the server must clear the kept choice.
            again.setOptions(new SearchCategory[0], "");
            assertNull(again.resolveSelectedOption());
        } finally {
            instanceField.set(null, game);
            game.selectedOption = null;
        }
    }

    @Test
    public void theAccountGoesToTheServerAndARefusedFieldIsShown() throws Exception {
        LoginScreen login = (LoginScreen) Phone.show(10);
        // A blank name keeps the login screen with the dialog over it, which login reports as 0.
        assertEquals("code's empty-name dialog", 0, login(login, " ", "secret"));
        dialogShown(20, 22);
        // A refused password ends on screen 13 with the code's dialog.
        assertEquals(13, login(login, "anna", "wrong"));
        dialogShown(81, 198);
        assertEquals(10, login(login, "anna", "secret"));
        assertEquals("anna", PersistentStorage.getInstance().accountName);
        assertFalse(game.account.anonymous);

        // a new password typed on the settings screen goes with the next user request
        SettingsScreen settings = (SettingsScreen) Phone.show(4);
        ((PasswordField) field(settings, "accountItem")).text = "fresh";
        run(settings, "saveCommand");
        // the request is done once the progress screen is back on the settings and no task is left
        Phone.waitFor("the password sent", () -> "fresh".equals(game.guidance.password)
                && BaseScreen4.currentScreen == 4 && game.messages.currentTask == null
                && game.messages.tasks.isEmpty());
        // The pending new password is cleared once the server has taken it.
        assertNull(game.guidance.newPassword);
        // After the change, the old password is refused.
        assertEquals(13, login((LoginScreen) Phone.show(10), "anna", "secret"));
        dialogShown(81, 198);
        assertEquals(10, login((LoginScreen) Phone.show(10), "anna", "fresh"));
    }

    /** Logs in on screen 10; the screen it ends on (0 when it stayed on the login screen). */
    private static int login(LoginScreen login, String name, String password) throws Exception {
        ((TextInputField) field(login, "nameField")).text = name;
        ((TextInputField) field(login, "passwordField")).text = password;
        run(login, "okCommand");
        // Still on screen 10: a layer over it is the dialog (0), and no layer means the login went
        // through (10).
        if (BaseScreen4.currentScreen == 10) {
            return BaseScreen.navigator.getActiveLayer() != null ? 0 : 10;
        }
        // a refusal shows the server's description, then the code's dialog over it
        Phone.waitFor("the server's answer", () -> BaseScreen4.currentScreen != 13
                || BaseScreen.navigator.getActiveLayer() instanceof CommandScreen10
                && ((CommandScreen10) BaseScreen.navigator.getActiveLayer()).title.length() > 0);
        return BaseScreen4.currentScreen;
    }

    private static void dialogShown(int title, int text) {
        CommandScreen10 dialog = (CommandScreen10) BaseScreen.navigator.getActiveLayer();
        assertEquals(BaseScreen.resources.get((short) title), dialog.title);
        assertTrue(dialog.text, dialog.text.startsWith(BaseScreen.resources.get((short) text)));
        answer(dialog);
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks up the superclasses, because the field may be declared by a base screen.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(owner);
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void run(BaseScreen screen, String command) throws Exception {
        ((CommandListener) screen).commandAction((Command) field(screen, command), null);
    }

    private static void answer(Layer dialog) {
        ((ItemListener) ((CommandScreen10) dialog).commands.elementAt(0)).onAction();
    }
}
