package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The search job (screens 8, 11, 32, 18, 13, 27, 12, 6) against the server stand-in, whose data
 * file gets 25 "Bistro" places in region 1 besides its own.
 */
public class SearchTest {

    @BeforeClass
    public static void start() throws Exception {
        // the file without its message for the user, whose dialog would come at any time
        StringBuilder data = new StringBuilder(new String(Files.readAllBytes(Paths.get(
                "stubs/server/data.txt")), StandardCharsets.UTF_8).replaceAll("(?m)^message\\|.*$", ""));
        for (int i = 1; i <= 25; i++) {
            // For i = 7 this adds "place|907|52.38|4.907|1|1|Bistro 07", one line per place.
            data.append(String.format("%nplace|%d|52.38|4.9%02d|1|1|Bistro %02d", 900 + i, i, i));
        }
        Path file = Files.createTempFile("search", ".txt");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 takes a free port. The property is set before Phone.start() so the phone connects
        // to this server.
        System.setProperty("servers", "127.0.0.1:" + server.NavServer.start(0, file.toString()).getAddress().getPort());
        Phone.start();
        Phone.waitFor("the server's lists", () -> BaseScreen.game.user != null && BaseScreen.game.route != null
                && BaseScreen.game.options != null);
    }

    @Test
    public void searchListsTheMatchingPlacesTenAPageAndActsOnAHit() throws Exception {
        FavoritesScreen3 form = openForm();
        form.setName("bistro");
        // search is the first entry of the form's options menu, chosen with the centre key
        MenuBar bar = (MenuBar) KeyMapper.getInstance().rootScreen;
        bar.isEnabledAt(-6);
        // Polled, because the overflow menu opens after the key is handled.
        Phone.waitFor("the options menu", bar::isOverflowOpen);
        bar.isEnabledAt(KeyMapper.keyCodeFor(Canvas.DOWN));
        bar.isEnabledAt(KeyMapper.keyCodeFor(Canvas.FIRE));
        shown(27);
        // the match list: the server's top 20 hits of the heading, ten a page
        ReviewScreen matches = (ReviewScreen) BaseScreen.navigator.screens[27];
        Form rows = (Form) field(matches, "form");
        // Ten matches plus one last row holding resource text 56.
        assertEquals(11, rows.size());
        assertEquals("Bistro 01, Region One", rows.getLabelAt(0));
        assertEquals(text(56), rows.getLabelAt(10));
        rows.setSelectedIndex(1);
        fire(matches, (Command) field(matches, "selectCommand"), 12);
        // the hit list of the heading: 25 hits, 20 loaded; "more" fetches the rest on the last page
        LocationRequest request = BaseScreen.game.pendingRequest;
        assertEquals(20, request.getLength());
        assertEquals(25, request.getTarget());
        ListMenu hits = (ListMenu) BaseScreen.navigator.screens[12];
        Form list = (Form) field(hits, "items");
        assertEquals("Bistro 01, Region One", list.getLabelAt(2));
        // Selecting rows 12 and then 13 on the last page leads to the fetch of hits 21 to 25.
        list.setSelectedIndex(12);
        hits.commandAction(hits.selectItem, null);
        list.setSelectedIndex(13);
        hits.commandAction(hits.selectItem, null);
        Phone.waitFor("the next hits", () -> "Bistro 25, Region One".equals(list.getLabelAt(list.size() - 1)));
        assertEquals(25, request.getLength());
        assertEquals(text(55), list.getLabelAt(2));
        // back leaves for the match list
        fire(hits, hits.backCommand, 27);
        Phone.show(12);

        // a hit: shown on the map, taken as destination and origin, opened for its details
        list.setSelectedIndex(3);
        // On the page shown after the fetch, row 3 holds item 20 and row 4 holds item 21.
        ListItem hit = (ListItem) request.getItems().elementAt(20);
        fire(hits, hits.markCommand, 2);
        Phone.show(12);
        fire(hits, hits.leftCommand, 3);
        assertSame(hit, BaseScreen.game.destination);
        Phone.show(12);
        // With this flag set, taking the hit as origin replaces the own position and clears the
        // flag.
        BaseScreen.game.enabled = true; // the own position was the origin: the hit replaces it
        fire(hits, hits.rightCommand, 3);
        assertSame(hit, BaseScreen.game.origin);
        assertEquals(false, BaseScreen.game.enabled);
        // the select key takes the end whose submenu opened the search: 1 the origin, 2 the destination
        list.setSelectedIndex(4);
        for (int step = 1; step <= 2; step++) {
            Phone.show(12);
            BaseScreen.game.stepIndex = step;
            fire(hits, hits.selectItem, 3);
        }
        // Step 1 set the origin and step 2 the destination, both to item 21.
        assertSame(request.getItems().elementAt(21), BaseScreen.game.origin);
        assertSame(request.getItems().elementAt(21), BaseScreen.game.destination);
        list.setSelectedIndex(3);
        Phone.show(12);
        fire(hits, hits.detailCommand, 6);
        assertSame(hit, BaseScreen.game.current);
        assertEquals("Food", ((NamedEntry) hit).entries[0][1]);
    }

    @Test
    public void theServersChoicesNarrowTheSearchAndEmptyOrHitlessOnesEndInADialog() throws Exception {
        FavoritesScreen3 form = openForm();
        fire(form, form.okCommand, 8);
        assertEquals(text(707), dialog().text);

        // a category of the server's list
        ContactsScreen options = openOptions(form);
        ((Form) field(options, "form")).setSelectedIndex(2);
        fire(options, (Command) field(options, "selectCommand"), 8);
        fire(form, form.okCommand, 27);
        Form matches = (Form) field(BaseScreen.navigator.screens[27], "form");
        assertEquals("North Fuel, Region One", matches.getLabelAt(0));
        // under the search descriptor's entry of the category
        assertEquals("Fuel", ((ActionButton) matches.getItem(0)).label);

        // free text typed for the option, then offered as the first recent one
        options = openOptions(form);
        fire(options, (Command) field(options, "selectCommand"), 32);
        SettingsForm typed = (SettingsForm) BaseScreen.navigator.screens[32];
        ((TextInputField) field(typed, "textField")).text = "garage";
        fire(typed, typed.submitCommand, 8);
        fire(form, form.okCommand, 27);
        assertEquals(1, BaseScreen.game.pendingRequest.getLength());
        assertEquals("garage", ((Form) field(openOptions(form), "form")).getLabelAt(1));

        // another country from the server's list: no hits there
        Phone.show(8);
        form.setName("bistro");
        chooseCountry(form, 1);
        fire(form, form.okCommand, 13);
        Phone.waitFor("the no-hit dialog", () -> dialog() != null);
        assertEquals(text(76), dialog().text);
        ((ItemListener) dialog().commands.elementAt(0)).onAction();
        assertEquals(8, BaseScreen4.currentScreen);
        // Puts the first country back for later searches.
        chooseCountry(form, 0);
    }

    private static FavoritesScreen3 openForm() throws Exception {
        FavoritesScreen3 form = (FavoritesScreen3) Phone.show(8);
        if (dialog() != null) {
            // the form's hint, shown once
            ((ItemListener) dialog().commands.elementAt(0)).onAction();
        }
        // Clears what an earlier search left in the form.
        form.clearState();
        return form;
    }

    private static ContactsScreen openOptions(FavoritesScreen3 form) throws Exception {
        Phone.show(8);
        fire(form, form.actionCommand, 11);
        return (ContactsScreen) BaseScreen.navigator.screens[11];
    }

    private static void chooseCountry(FavoritesScreen3 form, int row) throws Exception {
        fire(form, form.detailsCommand, 18);
        SyncScreen countries = (SyncScreen) BaseScreen.navigator.screens[18];
        ((Form) field(countries, "form")).setSelectedIndex(row);
        fire(countries, countries.secondCommand, 8);
    }

    /** The dialog on display, null for none. */
    private static CommandScreen10 dialog() {
        Layer layer = BaseScreen.navigator.getActiveLayer();
        return layer instanceof CommandScreen10 ? (CommandScreen10) layer : null;
    }

    private static String text(int id) {
        return BaseScreen.resources.getString((short) id);
    }

    /** Fires a command of a screen and waits until the screen it leads to is shown. */
    private static void fire(Object screen, Command command, final int next) throws Exception {
        ((CommandListener) screen).commandAction(command, null);
        shown(next);
    }

    /** Waits until the screen is shown, the loading dialog gone. */
    private static void shown(final int next) throws Exception {
        // The loading dialog is read once. The wait ends when the target screen is current and
        // that dialog is no longer the active layer.
        final Object loading = field(BaseScreen.navigator, "loadingDialog");
        Phone.waitFor("screen " + next, () -> BaseScreen4.currentScreen == next
                && BaseScreen.navigator.getActiveLayer() != loading);
    }

    private static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        // Walks up the superclasses. An unknown name ends in a NullPointerException once the
        // search passes Object.
        while (!java.util.Arrays.stream(c.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) {
            c = c.getSuperclass();
        }
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
