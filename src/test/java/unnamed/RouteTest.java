package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Route planning (screen 3), the route summary (28), guidance (20) with its voice, rerouting,
 * route simulation and arrival, against the server stand-in's roads: Canal Road runs north-east
 * from Station Square (52.370, 4.890), Market Street south-east from it.
 */
public class RouteTest {

    private static NavigationSettings game;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.startServer();
        Phone.start();
        game = BaseScreen.game;
        // The distance texts expected below, such as "T759", hold under unit system 0.
        game.setUnitSystem(0); // metric units, as the settings screen's first choice
    }

    @Test
    public void aQuitPromptsAnswerIsTakenOnceOnly() throws Exception {
        RoutePlannerScreen planner = (RoutePlannerScreen) Phone.show(3);
        int mode = game.routeMode;
        PositionSource route = game.activeRoute;
        // The field is restored in finally, so later tests keep the route.
        game.activeRoute = null; // the feedback below is the one shown without a route
        try {
            planner.showQuitPrompt();
            answer(dialog(659, 658), 0);
            // Button 0 toggles the mode between 0 and 1.
            assertEquals(1 - mode, game.routeMode);
            // The feedback without a route shares the prompt's task: its answer toggles nothing.
            planner.openView(28);
            answer(dialog(-1, 67), 0);
            assertEquals(1 - mode, game.routeMode);
            planner.showQuitPrompt();
            answer(dialog(659, 658), 0);
            assertEquals(mode, game.routeMode);
        } finally {
            game.activeRoute = route;
        }
    }

    @Test
    public void aRouteIsAskedForListedAndFollowedByVoiceToTheEnd() throws Exception {
        RoutePlannerScreen planner = (RoutePlannerScreen) Phone.show(3);
        // Without a route the result tabs only tell so.
        planner.openView(28);
        answer(dialog(-1, 67), 0);
        assertEquals(3, BaseScreen4.currentScreen);
        // Nor without an origin: the own position has no fix here.
        game.setDestination(place(52.369006, 4.89149));
        BaseScreen.navigator.switchTo(3, false);
        // It waits for the position, offering the Bluetooth search; cancel clears the planner.
        answer(dialog(201, 668), 1);
        assertEquals(null, game.destination);

        // A favourite as origin (120 m up Canal Road), a place as destination (150 m down Market
        // Street): showing the planner asks the server (screen 13) and comes back with the route.
        game.enabled = false;
        // Arguments are x (longitude) first, then y (latitude).
        game.routeView.centerOn(mc2(4.8912), mc2(52.37));
        // Before any route exists, no pixel of the route colour may be drawn.
        assertFalse(showsRoute((MapScreen2) Phone.show(2), null));
        game.setOrigin(place(52.37092, 4.89092));
        game.setDestination(place(52.369006, 4.89149));
        BaseScreen.navigator.switchTo(3, false);
        // Polled, because the route comes back through screen 13 on the request thread.
        Phone.waitFor("the route", () -> game.activeRoute != null && BaseScreen4.currentScreen == 3);
        PositionSource route = game.activeRoute;
        // Each step is its type, then the step's own text; steps are joined with "|".
        assertEquals("29 START  Canal Road|12 100 T759 Market Street|27 150 T759 Market Street", steps(route));
        // The map draws its path in the route colour.
        MapScreen2 map = (MapScreen2) Phone.show(2);
        Phone.waitFor("the path drawn", () -> showsRoute(map, route));
        BaseScreen.navigator.switchTo(3, false);

        // The summary lists the steps under the route's length and time.
        CategoryScreen summary = (CategoryScreen) Phone.show(28);
        assertEquals(4, ((Form) field(summary, "form")).size());
        BaseScreen.navigator.switchTo(3, false);

        // The voice queue is held by a clip that plays until the gate opens.
        CountDownLatch gate = new CountDownLatch(1);
        // The voice conductor is kept in the field named "tracker".
        SoundConductor voice = (SoundConductor) field(game, "tracker");
        // This clip blocks the player, so the phrases queued after it stay in the queue for the
        // checks below.
        voice.enqueue(new Marker() {
            public void play() {
                try { gate.await(); } catch (InterruptedException e) { }
            }
            public void close() { }
        });
        // Start: the simulation moves along the route and guidance (screen 20) follows it.
        ((ActionCommand) planner.startCommand).listener.commandAction(planner.startCommand, null);
        MainScreen guide = (MainScreen) Phone.show(20);
        NavState state = game.session;
        // Waits for guidance state 3, less than 60 m before the turn.
        Phone.waitFor("the turn ahead", () -> state.state == 3 && state.distance < 60);
        assertTrue(game.routing.isPlaying());
        assertEquals(12, state.currentItem.type);
        assertEquals("Market Street", MainScreen.getFooter(guide));
        assertTrue(MainScreen.getLine1(guide).endsWith(" T759"));
        // The speed shows in km/h, not in the fix's knots.
        assertEquals(TextFormatter.getInstance().formatSpeed(game.routing.speedKmh), MainScreen.getLine2(guide));
        // The third line names the short unit of the system in force, as the settings put it.
        game.setUnitSystem(2);
        // Polled, because the third line updates on the screen's next refresh. System 0 is set
        // back right after.
        Phone.waitFor("the unit in force", () -> "T769".equals(MainScreen.getLine3(guide)));
        game.setUnitSystem(0);
        // The approach (priority 10) and distance (-100) phrases wait for the player, best first.
        Vector queued = (Vector) field(field(voice, "queue"), "items");
        // The queue is ordered by priority, highest first.
        assertEquals(10, ((Marker) queued.firstElement()).priority);
        assertEquals(-100, ((Marker) queued.lastElement()).priority);
        assertNotNull(((Marker) queued.firstElement()).delegate);
        // Releases the player; the queued phrases then play.
        gate.countDown();

        // Off the route (150 m west of Station Square): a new route from there is asked for.
        game.routing.setPosition(game.routing.tracker, mc2(52.370), mc2(4.8878), (short) 27, (short) 90);
        Phone.waitFor("the new route", () -> game.activeRoute != route);
        // The new route records the one it replaces.
        assertEquals(route.id, game.activeRoute.previousRouteId);
        assertEquals("29 START  Market Street|13 150 T759 Market Street|27 150 T759 Market Street",
                steps(game.activeRoute));

        // The simulation reaches the destination: guidance ends in the planner's arrival dialog.
        Phone.waitFor("the arrival", () -> BaseScreen4.currentScreen == 3
                && BaseScreen.navigator.getActiveLayer() != null);
        dialog(12, 13);
        assertFalse(game.routing.isPlaying());
        assertFalse(game.routeGuide.isRunning());

        // The main menu's demo drives along the route on the map, a fix a second.
        StartScreen menu = (StartScreen) Phone.show(0);
        menu.commandAction(menu.demoCommand, null);
        assertEquals(2, BaseScreen4.currentScreen);
        Phone.waitFor("a simulated fix", () -> game.routing.isPlaying() && game.routing.latitude != 0);
        // The map follows the fixes and, 30 m into the step, zooms itself to the street for the
        // speed (50 km/h), fed from the guidance state; the heading is no zoom.
        Viewport view = game.routeView.mapView.view.viewport;
        // The first fix leaves the map zoomed out further than the zoom for 50 km/h. The zoom
        // reaches that value only later, so it is polled.
        assertTrue(view.zoom > MapView2.sizeToZoom(50));
        Phone.waitFor("the zoom for the speed", () -> view.zoom == MapView2.sizeToZoom(50));
        // '#' turns from the map, which follows the computed route, to its guidance.
        ((MapScreen2) BaseScreen.navigator.screens[2]).menu.onKeyPressed(javax.microedition.lcdui.Canvas.KEY_POUND);
        assertEquals(20, BaseScreen4.currentScreen);
    }

    @Test
    public void withoutBluetoothTheGpsSearchEndsInItsNothingFoundDialog() throws Exception {
        // This phone has no Bluetooth stack: the search cannot start, and the user is told so.
        Action source = game.routing.icon;
        try {
            Phone.show(19);
            answer(dialog(587, 586), 0);
            answer(dialog(43, 45), 1);
            assertEquals(0, BaseScreen4.currentScreen);
            assertFalse(game.routeGuide.isRunning());
        } finally {
            // Runs even on failure, so the following tests get a position source back.
            game.routing.onAction(source); // the cancel closed the phone's own position source
        }
    }

    @Test
    public void distancesAndPhrasesFollowTheirSteps() throws Exception {
        // Metres round to tens below 100 and to fifties below 1 km; kilometres keep a decimal below 10.
        assertEquals("0 T759|90 T759|150 T759|950 T759|1.2 T757|12 T757", distances(7, 96, 149, 960, 1234, 12345));
        // The phrases of the grammar: the distance rounds to a spoken step, the turn names its type.
        PromptSource grammar = SyntaxParser.parse(game);
        ListItem2 left = new ListItem2(12, "Market Street", 3, 0, false, 0, 0, 1, 10, 149, 0, null, null, null);
        // 180 m takes the 200 m phrase; at 30 m the turn is announced as "now".
        assertEquals("in200 turn12", String.join(" ", grammar.create(1, left, 180, null, 0, 0).sources));
        assertEquals("turn12 now", String.join(" ", grammar.create(2, left, 30, null, 0, 0).sources));
        assertEquals("arrive", String.join(" ", grammar.create(3, null, 0, null, 0, 0).sources));
        assertEquals("offroute", String.join(" ", grammar.create(6, left, 0, null, 0, 0).sources));
        // A phrase with a clip that is not there gets no player, which guidance skips (Layout).
        try {
            Marker.fromSource(new MediaSource(new String[] {"in200", "nosuchclip"}, 0));
            fail("a player without its clip");
        } catch (javax.microedition.media.MediaException e) {
        }
    }

    @Test
    public void withTheZeroStepTurnedOffNothingMoreIsAnnouncedOnceTheStepsRunOut() throws Exception {
        int flags = game.flags;
        game.flags = 62; // the settings' distance steps without the zero one
        SoundConductor voice = SoundConductor.create(game);
        NavState state = new NavState();
        state.state = 3;
        state.currentItem = new ListItem2(12, "Market Street", 3, 0, false, 0, 0, 1, 10, 149, 0, null, null, null);
        state.nextItem = new ListItem2(12, "Canal Road", 3, 0, false, 0, 0, 1, 10, 149, 0, null, null, null);
        state.nextDistance = state.targetDistance = 5000;
        DistanceMarkerLayer layer = new DistanceMarkerLayer(voice, state, game.routing);
        // "size" is a public field of the queue, so getField finds it.
        java.lang.reflect.Field queued = field(voice, "queue").getClass().getField("size");
        // 31 updates, walking from 150 m down to the turn in 5 m steps.
        for (int metres = 150; metres >= 0; metres -= 5) {
            state.distanceLeft = metres;
            layer.update();
        }
        // The queue size after reaching 0 m. The five updates that follow must not change it.
        int announced = queued.getInt(field(voice, "queue"));
        for (int i = 0; i < 5; i++) {
            layer.update(); // standing at the turn: no step is left to announce
        }
        game.flags = flags;
        assertEquals(announced, queued.getInt(field(voice, "queue")));
    }

    @Test
    public void aLaneSequenceIsCutFromTheEndFartherFromTheLanesToTake() throws Exception {
        byte[] values = {0, 1, 2, 3, 4, 5, 6, 7};
        // The lanes to take are at 6 and 7, so the cut falls at the head. A -1 marks where the cut
        // is.
        SequenceTrimmer head = new SequenceTrimmer(8, new boolean[] {false, false, false, false, false, false, true, true}, values, 0, 7);
        head.trim(5);
        assertEquals("-1 4 5 6 7", compact(head));
        // Here the lanes to take are at 0 and 1, so the cut falls at the tail.
        SequenceTrimmer tail = new SequenceTrimmer(8, new boolean[] {true, true, false, false, false, false, false, false}, values, 0, 7);
        tail.trim(5);
        assertEquals("0 1 2 3 -1", compact(tail));
        tail.trim(1); // too short to mark the cut: no sequence, not the last one
        assertEquals("", compact(tail));
    }

    private static String compact(SequenceTrimmer lanes) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < lanes.compactLength; i++) {
            out.append(i > 0 ? " " : "").append(lanes.getCompactValue(i));
        }
        return out.toString();
    }

    /** Each step's type and text, as the summary lists them. */
    private static String steps(PositionSource route) {
        StringBuffer out = new StringBuffer();
        // The separator is added after each step except the last.
        for (Enumeration e = route.elements(); e.hasMoreElements(); out.append(e.hasMoreElements() ? "|" : "")) {
            ListItem2 step = (ListItem2) e.nextElement();
            step.appendTo(out.append(step.type).append(' '));
        }
        return out.toString();
    }

    private static String distances(int... metres) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < metres.length; i++) {
            TextFormatter.getInstance().appendDistance(metres[i], out.append(i > 0 ? "|" : ""));
        }
        return out.toString();
    }

    private static SavedPlace place(double lat, double lon) {
        return new SavedPlace("", "", mc2(lat), mc2(lon), (short) -1);
    }

    /** True when the map canvas has the route colour at the middle of each path segment, or anywhere. */
    private static boolean showsRoute(MapScreen2 screen, PositionSource route) {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(
                screen.menu.getWidth(), screen.menu.getHeight());
        screen.menu.paint(image.getGraphics());
        int w = image.getWidth(), h = image.getHeight(), found = 0;
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        Viewport vp = game.routeView.mapView.view.viewport;
        // With no route, every pixel is scanned; otherwise only the midpoint of each segment.
        for (int i = 0; route == null ? i < rgb.length : i + 1 < route.pointCount(); i++) {
            int k = i;
            if (route != null) {
                int[] p = vp.toScreen((route.pointX(i) + route.pointX(i + 1)) / 2,
                        (route.pointY(i) + route.pointY(i + 1)) / 2);
                k = p[1] * w + p[0];
            }
            // The alpha byte is masked off before comparing with the route colour.
            found += k >= 0 && k < rgb.length && (rgb[k] & 0xFFFFFF) == 0x3060E0 ? 1 : 0;
        }
        // With a route, every one of its pointCount() - 1 segments must show the colour.
        return route == null ? found > 0 : found == route.pointCount() - 1;
    }

    /** Degrees in the program's fixed-point (MC2) units. */
    private static int mc2(double degrees) {
        // A full turn of 360 degrees spans 2^32 units. For example, 52.37 degrees gives about
        // 624,798,436.
        return (int) Math.round(degrees * 1.19304647111E07);
    }

    private static Object field(Object owner, String name) throws Exception {
        // Only the runtime class is searched, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The dialog shown now, with these texts (-1: any title). */
    private static CommandScreen10 dialog(int title, int text) {
        CommandScreen10 dialog = (CommandScreen10) BaseScreen.navigator.getActiveLayer();
        assertNotNull("no dialog", dialog);
        // A negative id compares the title with itself, so any title passes.
        assertEquals(title < 0 ? dialog.title : BaseScreen.resources.get((short) title), dialog.title);
        assertEquals(BaseScreen.resources.get((short) text), dialog.text);
        return dialog;
    }

    private static void answer(CommandScreen10 dialog, int button) {
        ((ItemListener) dialog.commands.elementAt(button)).onAction();
    }}
