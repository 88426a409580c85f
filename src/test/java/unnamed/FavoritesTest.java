package unnamed;

import static org.junit.Assert.*;
import java.lang.reflect.Field;
import java.util.Enumeration;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.location.LandmarkStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J8 and J9: places saved as favourites, the favourites list, its sync and the landmark stores. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FavoritesTest {
    /**
     * The tests share one started phone and its lists, and run in name order. save checks every
     * saved place at exactly these fixed-point values.
     */
    private static final int LAT = CoordinateUtil.toFixed(52.37), LON = CoordinateUtil.toFixed(4.89);
    private static NavigationSettings game;
    private static NavigatorScreen list;
    private static com.sun.net.httpserver.HttpServer http;

    @BeforeClass
    public static void startPhone() throws Exception {
        // Set before the phone starts, so its landmark stores come from this file.
        System.setProperty("location.landmarks", "stubs/landmarks.txt");
        // Kept so the server can be stopped and started again on the same port.
        http = Phone.startServer();
        Phone.start();
        game = BaseScreen.game;
        list = NavigatorScreen.getInstance();
        Phone.waitFor("the start-up requests", () -> idle());
    }

    @Test
    public void favouritesListEditsSyncsAndDeletes() throws Exception {
        save(new NamedEntry("1", "Station Square", "", LAT, LON), "Station");
        FavoritesScreen screen = (FavoritesScreen) Phone.show(1);
        assertEquals("Station", screen.model.entryAt(screen.getCurrentIndex()).getName());
        // edit: the form opens with the favourite; leaving with a change asks, and "yes" renames it
        run(screen, "saveCommand");
        MapScreen form = (MapScreen) BaseScreen.navigator.screens[6];
        assertEquals("Station", form.getName());
        form.setName("Central Station");
        run(form, "backCommand");
        answer(dialog(18, 19), 0);
        assertEquals(1, BaseScreen4.currentScreen);
        // After the rename no entry is left under the old name.
        assertNull(find("Station", list.elements()));
        // sync (screen 13, phase 8): the stand-in keeps it; the synced copy is what a restart reads
        sync();
        ContactEntry synced = find("Central Station", list.elements());
        assertEquals(1, synced.category);
        // Read back from storage, not from the list in memory.
        ContactEntry stored = find("Central Station", ByteStore.getInstance().loadFavorites().elements());
        assertEquals(LAT + "," + LON, stored.getLatitude() + "," + stored.getLongitude());
        // the stand-in keeps it across its restart: the next sync leaves it listed
        int port = http.getAddress().getPort();
        // The same port, so the phone's configured address reaches the new server.
        http.stop(0);
        http = server.NavServer.start(port, "stubs/server/data.txt");
        sync();
        // assertSame: the sync keeps the existing object rather than making a fresh copy.
        assertSame(synced, find("Central Station", list.elements()));
        // show on the map; its details (screen 5) take it as destination; the route planner asking
        // for an origin (step 1) takes it from the list
        run(Phone.show(1), "cancelCommand");
        assertEquals(2, BaseScreen4.currentScreen);
        assertEquals(4, game.state);
        run(Phone.show(1), "selectCommand");
        assertEquals(5, BaseScreen4.currentScreen);
        run(BaseScreen.navigator.screens[5], "primaryCommand");
        assertSame(synced, game.destination);
        game.stepIndex = 1;
        run(Phone.show(1), "okCommand");
        assertEquals(3, BaseScreen4.currentScreen);
        assertSame(synced, game.origin);
        // delete with confirmation, then sync: the stand-in drops it too and does not send it back
        run(Phone.show(1), "editCommand");
        answer(dialog(26, 27), 0);
        answer(dialog(430, 678), 0);
        assertNull(find("Central Station", list.elements()));
        sync();
        assertNull(find("Central Station", list.elements()));
    }

    @Test
    public void hiddenFavouritesTakeNoLineAndTheLinesActOnTheEntriesTheyShow() throws Exception {
        save(new NamedEntry("4", "West Gate", "", LAT, LON), "Gate");
        // a favourite whose extras carry special_flag is kept but not listed
        Favorite hidden = new Favorite((byte) 0, 0, "Hidden", "", LAT, LON, new String[][] {{"", "", "special_flag"}});
        list.entries.insertElementAt(hidden, 0);
        int step = game.stepIndex;
        try {
            game.stepIndex = 0;
            FavoritesScreen screen = (FavoritesScreen) Phone.show(1);
            assertEquals(0, screen.getCurrentIndex());
            run(screen, "selectCommand");
            assertSame(list.entries.elementAt(1), game.current);
        } finally {
            list.entries.removeElement(hidden);
            game.stepIndex = step;
        }
    }

    @Test
    public void landmarksGoToAndComeFromThePhoneStores() throws Exception {
        save(new NamedEntry("2", "Canal Cafe", "", LAT, LON), "Cafe");
        // Saving also writes a landmark named "Cafe" to the program's own store.
        assertNotNull(LandmarkStore.getInstance("WF Navigator").getLandmarks(null, "Cafe"));
        LandmarkStore phone = LandmarkStore.getInstance(null);
        // the main menu's language command opens list 35 with the favourites and the phone's
        // stores of stubs/landmarks.txt
        run(Phone.show(0), "languageCommand");
        assertEquals(35, BaseScreen4.currentScreen);
        assertEquals(3, game.entries.length);
        // the chooser lists the same (not the program's own store); a store opens as a list
        SummaryScreen chooser = (SummaryScreen) Phone.show(30);
        // The chooser's rows are reached through reflection.
        Field rows = SummaryScreen.class.getDeclaredField("form");
        rows.setAccessible(true);
        assertEquals(3, ((Form) rows.get(chooser)).size());
        ((Form) rows.get(chooser)).setSelectedIndex(1);
        run(chooser, "selectCommand");
        FavoritesScreen stored = (FavoritesScreen) BaseScreen.navigator.screens[1];
        assertEquals("Bridge Corner", stored.model.entryAt(stored.getCurrentIndex()).getName());
        // saved from the store list it becomes a favourite
        run(stored, "saveCommand");
        run(BaseScreen.navigator.screens[6], "saveCommand");
        answer(dialog(430, 679), 0);
        // 52.371 differs from LAT, so the saved favourite took the store's coordinates.
        assertEquals(CoordinateUtil.toFixed(52.371), find("Bridge Corner", list.elements()).getLatitude());
        // deleted from the store list it goes from the phone's store
        run(BaseScreen.navigator.screens[1], "editCommand");
        answer(dialog(26, 27), 0);
        assertNull(phone.getLandmarks(null, "Bridge Corner"));
        // Cleared so later tests start without it.
        game.selectedImage = null;
    }

    @Test
    public void placeFormRefusesEmptyNamesAndSyncingListsAndAsksBeforeDroppingChanges() throws Exception {
        game.showItem(new Coordinate(LON, LAT), true);
        int from = BaseScreen4.currentScreen;
        MapScreen form = (MapScreen) Phone.show(6);
        // A place shown from the map carries resource 186 as its name until it is renamed.
        assertEquals(BaseScreen.resources.get((short) 186), form.getName());
        form.setName("");
        run(form, "saveCommand");
        // An empty name is refused and the form stays open.
        answer(dialog(20, 22), 0);
        assertEquals(6, BaseScreen4.currentScreen);
        form.setName("Unsaved");
        run(form, "backCommand");
        // Button 1 drops the change: the form closes and the unsaved name is not listed.
        answer(dialog(18, 19), 1);
        assertEquals(from, BaseScreen4.currentScreen);
        assertNull(find("Unsaved", list.elements()));
        // while the list syncs, neither a save nor a delete is taken
        save(new NamedEntry("3", "North Fuel", "", LAT, LON), "Fuel");
        // A set dirty flag stands for a sync in progress; it is reset in finally so a later sync
        // can finish.
        list.dirty = true;
        try {
            run(Phone.show(6), "saveCommand");
            answer(dialog(69, 306), 0);
            run(Phone.show(1), "editCommand");
            answer(dialog(69, 306), 0);
            assertNotNull(find("Fuel", list.elements()));
        } finally {
            list.dirty = false;
        }
    }

    /** A search hit chosen for saving (as RecordListController does) is named on screen 6 and saved. */
    private static void save(NamedEntry hit, String name) throws Exception {
        game.selectHit(hit, true);
        MapScreen form = (MapScreen) Phone.show(6);
        form.setName(name);
        run(form, "saveCommand");
        answer(dialog(430, 679), 0);
        // The saved favourite is found by its name, at the latitude it was given.
        assertEquals(LAT, find(name, list.elements()).getLatitude());
    }

    private static void sync() throws Exception {
        // The list's prev command starts a sync. The wait ends when all requests are done and the
        // list is back on screen and clean.
        run(Phone.show(1), "prevCommand");
        Phone.waitFor("the sync", () -> idle() && BaseScreen4.currentScreen == 1 && !list.dirty);
    }

    private static boolean idle() {
        return game.messages.workerThread != null && game.messages.currentTask == null
                && game.messages.tasks.isEmpty();
    }

    private static ContactEntry find(String name, Enumeration entries) {
        // Returns the first entry with exactly that name, or null.
        for (ContactEntry entry; entries.hasMoreElements();) {
            if (name.equals((entry = (ContactEntry) entries.nextElement()).name)) {
                return entry;
            }
        }
        return null;
    }

    /** Runs a screen's command (a field of the screen or of a base) as the phone does. */
    private static void run(BaseScreen screen, String command) throws Exception {
        // The field may be declared in any superclass. The first match runs, and no match does
        // nothing.
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(command)) {
                    f.setAccessible(true);
                    ((CommandListener) screen).commandAction((Command) f.get(screen), null);
                    return;
                }
            }
        }
    }

    /** The dialog on top, checked by its title and text. */
    private static CommandScreen10 dialog(int title, int text) {
        CommandScreen10 dialog = (CommandScreen10) BaseScreen.navigator.getActiveLayer();
        // Shows "no dialog" rather than failing on null when nothing is on top.
        assertEquals(BaseScreen.resources.get((short) title) + "/" + BaseScreen.resources.get((short) text),
                dialog == null ? "no dialog" : dialog.title + "/" + dialog.text);
        return dialog;
    }

    /**
     * button indexes the dialog's commands, 0 being the first.
     */
    private static void answer(CommandScreen10 dialog, int button) {
        ((ItemListener) dialog.commands.elementAt(button)).onAction();
    }
}
