package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** J19 and J21: the services pages (screen 34), their page actions and the phone hand-offs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PageTest {
    /**
     * Messages arrive on an emulator thread while the test reads the list, so it needs a
     * thread-safe list.
     */
    private static final List<String> HANDED = new CopyOnWriteArrayList<String>();
    private static final File SMS = new File("target/page-sms.txt");
    private static DisplayAccess phone;
    private static LoadContext browser;
    private static String server;

    @BeforeClass
    public static void startPhone() throws Exception {
        // A file left from an earlier run would satisfy the SMS wait at once.
        SMS.delete();
        // Set before the phone starts.
        System.setProperty("sms.outbox", SMS.getPath());
        // what the program hands to the phone (platformRequest) MicroEmulator reports as a message
        org.microemu.app.ui.Message.addListener((level, title, text, e) -> HANDED.add(text.substring(text.lastIndexOf(' ') + 1)));
        server = "127.0.0.1:" + Phone.startServer().getAddress().getPort();
        Phone.start();
        NavigationSettings game = BaseScreen.game;
        // The worker must have started and be idle: no task running and none queued.
        Phone.waitFor("the start-up requests", () -> game.messages.workerThread != null
                && game.messages.currentTask == null && game.messages.tasks.isEmpty());
        ((ItemListener) ((CommandScreen10) BaseScreen.navigator.getActiveLayer()).commands.elementAt(0)).onAction();
        phone = MIDletBridge.getMIDletAccess().getDisplayAccess();
        browser = LoadContext.getInstance();
    }

    @Test
    public void aPageThatDoesNotLoadEndsInTheNetworkDialog() throws Exception {
        BaseScreen.game.counter = 1; // run before: the dialog offers to go back, not only to quit
        ScreenView services = open("Services");
        follow("/services/closed");
        Phone.waitFor("the dialog", () -> BaseScreen.navigator.getActiveLayer() != null);
        CommandScreen10 dialog = (CommandScreen10) BaseScreen.navigator.getActiveLayer();
        // Title and text are joined with '/' so one assertion checks both.
        assertEquals(BaseScreen.resources.get((short) 74) + "/" + BaseScreen.resources.get((short) 92), dialog.title + "/" + dialog.text);
        ((ItemListener) dialog.commands.elementAt(0)).onAction();
        assertEquals(0, BaseScreen4.currentScreen);
        // After the dialog, the services page is shown as the same object, not loaded again.
        assertSame(services, open("Services"));
    }

    @Test
    public void browsingLoadsPagesFollowsLinksSubmitsFormsGoesBackAndReloads() throws Exception {
        open(null);
        // Goes back through the history until there is no earlier page.
        while (browser.history.hasBack()) {
            run("saveCommand");
        }
        ScreenView services = page("Services");
        assertTrue(cells(services).contains("/services/img/logo.png"));
        follow("/services/tools");
        page("Tools");
        run("saveCommand");
        assertSame(services, page("Services")); // shown again as it was left, not loaded again
        // the form: text typed in the phone's editor, an option chosen from its list, submitted
        seek("q", false);
        press(Canvas.FIRE);
        ((TextBox) Phone.current()).setString("a");
        run("okCommand");
        seek("cat", false);
        // One step down from the first option gives cat=1 in the address checked below.
        run("addCommand");
        press(Canvas.DOWN, Canvas.FIRE);
        seek("go", false);
        press(Canvas.FIRE);
        ScreenView places = page("Places");
        // Every field of the form is sent in order, including the empty one.
        assertEquals("http://" + server + "/services/find?q=a&cat=1&exact=&go=Find", browser.history.current());
        String cells = cells(places);
        assertTrue(cells, cells.contains("Canal+Cafe") && cells.contains("Market+Hall") && !cells.contains("Fuel"));
        // Both images must be counted in a single batch.
        Phone.waitFor("both images in one batch", () -> browser.getCountText().equals("2/2"));
        run("moveDownCommand");
        // A reload is seen as a new page object, and it must have the same links and images.
        Phone.waitFor("the page loaded again", () -> browser.listener.getPage() != places);
        assertEquals(cells, cells(page("Places")));
        run("saveCommand");
        assertSame(services, page("Services"));
        run("leaveCommand");
        assertEquals(0, BaseScreen4.currentScreen);
    }

    @Test
    public void pageActionsReachTheProgramAndThePhone() throws Exception {
        int lat = CoordinateUtil.toFixed(52.37), lon = CoordinateUtil.toFixed(4.89);
        open("Services");
        follow("find?q=");
        page("Places");
        // Latitude and longitude are passed in the program's fixed-point form, from
        // CoordinateUtil.toFixed.
        follow("app:showonmap?lat=" + lat + "&lon=" + lon);
        assertEquals(2, BaseScreen4.currentScreen);
        Coordinate shown = BaseScreen.game.routeView.selectedItem();
        assertEquals(lon + "," + lat, shown.getX() + "," + shown.getY());
        open("Places"); // the page asked to be loaded again when shown next
        follow("app:saveplace?action=1&name=Station+Square");
        assertEquals(3, BaseScreen4.currentScreen);
        SavedPlace destination = (SavedPlace) BaseScreen.game.destination;
        assertEquals("Station Square " + lat, destination.title + " " + destination.latitude);
        open("Places");
        follow("app:createplace?name=Station+Square");
        assertEquals(6, BaseScreen4.currentScreen);
        assertEquals("Station Square", ((MapScreen) BaseScreen.navigator.screens[6]).getName());
        // the tools: an SMS, a new server list, the phone's browser, dialler and mail
        open("Places");
        follow("/services/");
        page("Services");
        follow("tools");
        page("Tools");
        seek("send", false);
        press(Canvas.FIRE);
        // The outbox file holds one line per message: number, a tab, then the text.
        Phone.waitFor("the SMS", () -> SMS.exists() && Files.readAllLines(SMS.toPath()).contains("5550100\tMeet me at Station Square"));
        follow("app:servers");
        // Reads HttpConnector's private server list through reflection.
        Field list = HttpConnector.class.getDeclaredField("servers");
        list.setAccessible(true);
        StringCycle[] groups = ((ServerList) list.get(BaseScreen.game.store)).groups;
        assertTrue(groups.length == 2 && groups[0].isModeZero() && groups[1].isModeOne());
        assertEquals("http://" + server, BaseScreen.game.store.getBaseUrl());
        follow("app:openurl");
        follow("app:call");
        follow("mailto:");
        // The listener keeps the last word of each message, the address handed on. The order is
        // browser, dialler, then mail.
        Phone.waitFor("the hand-offs", () -> HANDED.size() == 3);
        assertEquals("[http://" + server + "/services/, tel:5550100, mailto:help@services.example]", HANDED.toString());
        seek("code", false);
        press(Canvas.FIRE);
        ((TextBox) Phone.current()).setString("ABCD-1234");
        run("okCommand");
        seek("ok", false);
        press(Canvas.FIRE);
        // the licence code goes to the server (activation, screen 13), which refuses it
        Phone.waitFor("the refusal", () -> BaseScreen4.currentScreen == 13 && BaseScreen.navigator.getActiveLayer() != null);
        // The refusal text must carry the server's error code.
        assertTrue(((CommandScreen10) BaseScreen.navigator.getActiveLayer()).text.contains("-401"));
    }

    /** Goes back to the main menu as the program does and opens its services item. */
    private static ScreenView open(String title) throws Exception {
        BaseScreen.navigator.switchTo(0, false);
        StartScreen menu = (StartScreen) BaseScreen.navigator.screens[0];
        menu.onItemSelected(null, menu.servicesItem);
        // Screen 34 is the services pages screen.
        Phone.waitFor("screen 34", () -> BaseScreen4.currentScreen == 34);
        return page(title);
    }

    /** Waits for the page of that title (null: any) to be shown and done loading. */
    private static ScreenView page(String title) throws Exception {
        // A null title accepts any page. Loading must be over both for this browser and for
        // LoadContext as a whole.
        Phone.waitFor("page " + title, () -> browser.listener.getPage() != null && !browser.isLoading()
                && !LoadContext.isBusy() && (title == null || title.equals(browser.listener.getPage().getTitle())));
        settle();
        return browser.listener.getPage();
    }

    /** Moves the focus with the keys to the link to that address, and follows it. */
    private static void follow(String address) throws Exception {
        seek(address, true);
        press(Canvas.FIRE);
    }

    /** Moves the focus with the keys to the top, then on to the field named or the link to it. */
    private static void seek(String name, boolean link) throws Exception {
        // The LEFT pass only returns to the top. Matching is done on the RIGHT pass.
        for (int key : new int[] {Canvas.LEFT, Canvas.RIGHT}) {
            // the keys move the focus, or scroll the page towards an item out of sight
            for (String last = null, at; !(at = at()).equals(last); last = at) {
                Paintable item = browser.listener.getPage().getMenu();
                // A link matches when its label contains the text. A field matches when its name
                // equals it exactly.
                if (key == Canvas.RIGHT && (link ? item instanceof BoxedGroup
                        && ((BoxedGroup) item).label.contains(name) : name.equals(item.getName()))) {
                    return;
                }
                press(key);
            }
        }
        // Reached when the whole forward pass has ended without a match.
        throw new AssertionError("no " + name + " on " + browser.listener.getPage().getTitle());
    }

    private static String at() {
        return browser.listener.getPage().getMenu() + " " + browser.listener.getPage().getWidth();
    }

    /** The addresses of a page's links and of its loaded images. */
    private static String cells(ScreenView page) {
        // The copy serves as a queue. Nested children are appended, so every descendant is visited
        // once.
        Vector cells = new Vector(((Container2) page).children);
        StringBuilder found = new StringBuilder();
        for (int i = 0; i < cells.size(); i++) {
            Object cell = cells.elementAt(i);
            if (cell instanceof BoxedGroup) {
                found.append(((BoxedGroup) cell).label).append(' ');
            } else if (cell instanceof ImageEntry && ((ImageEntry) cell).image != null) {
                found.append(((ImageEntry) cell).url).append(' ');
            }
            if (cell instanceof Container2) {
                cells.addAll(((Container2) cell).children);
            }
        }
        return found.toString();
    }

    /** Runs a command of the page screen as the phone does. */
    private static void run(String command) throws Exception {
        // The commands are fields of InputScreen, looked up by name.
        Field f = InputScreen.class.getDeclaredField(command);
        f.setAccessible(true);
        browser.listener.commandAction((Command) f.get(browser.listener), Phone.current());
        settle();
    }

    private static void press(int... actions) throws Exception {
        for (int action : actions) {
            int key = KeyMapper.getInstance().getKeyCode(action);
            phone.keyPressed(key);
            phone.keyReleased(key);
            settle();
        }
    }

    /**
     * Waits until the phone's event queue has run what was put on it, the command a key chose and
     * the display change that made.
     */
    private static void settle() throws Exception {
        // Three rounds cover three steps: the key event, the command it chose, and the display
        // change. Each serial call runs after what was queued before it. A round fails after 10
        // seconds.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            phone.getDisplay().callSerially(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }
}
