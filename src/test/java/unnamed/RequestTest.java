package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The request channel: start-up requests against the server stand-in, screen 13, the errors. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RequestTest {
    /**
     * Kept in a field so the stopped-server test can shut this instance down.
     */
    private static com.sun.net.httpserver.HttpServer server;

    /**
     * The server has to be up before the phone starts, because start-up sends its requests at
     * once.
     */
    @BeforeClass
    public static void boot() throws Exception {
        server = Phone.startServer();
        Phone.start();
    }

    /** The dialog over the current screen with this title or text, or null. */
    private static CommandScreen10 shown(String words) {
        Layer[] layers = BaseScreen.navigator.getLayers(BaseScreen.navigator.screens[BaseScreen4.currentScreen]);
        for (int i = 0; layers != null && i < layers.length; i++) {
            // Every layer over the screen is taken to be a dialog. Any other layer type throws
            // ClassCastException.
            CommandScreen10 dialog = (CommandScreen10) layers[i];
            if (words.equals(dialog.title) || words.equals(dialog.text)) {
                return dialog;
            }
        }
        return null;
    }

    private static void press(CommandScreen10 dialog) {
        ((ItemListener) dialog.defaultCommand).onAction();
    }

    /** Holds the request queue until the returned gate opens; the requests queued before are done. */
    private static CountDownLatch hold() throws Exception {
        // Blocks the single request queue with a task that waits on the gate. Calling
        // hold().countDown() at once works as a barrier: every request queued before it has
        // finished.
        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch running = new CountDownLatch(1);
        BaseScreen.game.messages.add(new BackgroundTask(0) {
            public void execute() throws Exception {
                running.countDown();
                gate.await();
            }
        });
        // Returns only once the task is running, so the queue is held at that point.
        running.await();
        return gate;
    }

    @Test
    public void a_startUpRequestsAreAnsweredAndKept() throws Exception {
        final NavigationSettings game = BaseScreen.game;
        // Polled, because the start-up replies are handled on the request thread.
        Phone.waitFor("the user message", () -> shown("Welcome") != null);
        // Barrier: all start-up requests are answered before their results are checked.
        hold().countDown();
        assertEquals("Region Two", game.routeOptions[1].userName);
        assertEquals("Parking", game.options[2].name);
        SearchDescriptor stored = ByteStore.getInstance().loadSearchDescriptor();
        assertEquals("Contacts", stored.get(100));
        assertEquals("Food", stored.getDefault(1));
        assertEquals(1, ByteStore.getInstance().loadUserMessages().length);
        // the rights are refused: the status word, the server's reason shown, no rights kept
        assertEquals(HttpConnector.computeStatus(0x040000, -401), HttpPostRequest.send(4, null));
        assertTrue(shown("Not granted by the server stand-in") != null);
        assertNull(game.guidance);

        // confirming the message deletes it; sent again with current checksums, all stays kept
        press(shown("Welcome"));
        assertNull(shown("Welcome"));
        // Re-sends with the current checksums; the barrier after it waits for the replies.
        game.saveState(true);
        hold().countDown();
        // Two route options and three options survive the re-send.
        assertEquals(2 + 3, game.routeOptions.length + game.options.length);
        assertEquals("Places", ByteStore.getInstance().loadSearchDescriptor().get(0));
        UserMessage[] left = ByteStore.getInstance().loadUserMessages();
        assertTrue(left == null || left.length == 0);
    }

    @Test
    public void b_aRequestShowsScreen13UntilItsAnswerOrItsCancel() throws Exception {
        // shown while the request waits and runs; the answer goes back to where it started
        CountDownLatch gate = hold();
        // The queue is held, so the request waits and screen 13 stays up until the gate opens.
        FavoriteMenuScreen.enterMode();
        assertEquals(13, BaseScreen4.currentScreen);
        assertTrue(BaseScreen.navigator.screens[13] instanceof ListScreen3);
        gate.countDown();
        Phone.waitFor("the answer", () -> BaseScreen4.currentScreen == 0);

        // cancelled: back at once; the late answer moves nothing (the user went on to screen 4)
        gate = hold();
        FavoriteMenuScreen.enterMode();
        ListScreen3 progress = (ListScreen3) BaseScreen.navigator.screens[13];
        // The progress screen's back command cancels the request while it is still queued.
        progress.commandAction(progress.backCommand, Phone.current());
        assertEquals(0, BaseScreen4.currentScreen);
        assertEquals(0, BaseScreen.game.phase);
        // The user moves on before the late answer arrives. That answer must not switch the screen
        // back.
        Phone.show(4);
        gate.countDown();
        // Barrier, so the cancelled answer has been processed before the checks below.
        hold().countDown();
        assertEquals(4, BaseScreen4.currentScreen);
        assertNull(BaseScreen.navigator.getActiveLayer());
        // Leaves screen 0 showing for the next test.
        BaseScreen.navigator.switchTo(0, false);
    }

    @Test
    public void c_aStoppedServerLeadsToTheConnectionDialog() throws Exception {
        // Zero delay: the server stops at once, and the next request fails to connect.
        server.stop(0);
        FavoriteMenuScreen.enterMode();
        // The dialog text is the formatted code of a failed connection, 0x010000, followed by
        // resource 92.
        final String text = ServerList.formatErrorCode(0x010000) + " " + BaseScreen.resources.getString((short) 92);
        // The dialog must be present and also be the active layer, so that its button receives the
        // press.
        Phone.waitFor("the dialog", () -> shown(text) != null && shown(text) == BaseScreen.navigator.getActiveLayer());
        // its button gives the request up and goes back
        press(shown(text));
        assertEquals(0, BaseScreen4.currentScreen);
        assertNull(BaseScreen.navigator.getActiveLayer());
    }

    private static HttpPostRequest answer(HttpConnector connector, String reply) throws Exception {
        HttpPostRequest request = new HttpPostRequest(connector);
        // The reply is fed in place of the response body. The reader must be created before
        // handleResponse reads it.
        request.inputStream = new ByteArrayInputStream(reply.getBytes("UTF-8"));
        request.createReader();
        request.responseCode = 200;
        return request;
    }

    /** The status word of a reply, or of a status_code reply when code is given; no retry. */
    private static int status(String reply, String code) throws Exception {
        HttpPostRequest request = answer(new HttpConnector(null), code == null ? reply : coded(code));
        // A false return means the request is not retried.
        assertFalse(request.handleResponse());
        return request.status;
    }

    private static String coded(String code) {
        return "<isab-mc2><x_reply><status_code>" + code + "</status_code><description>d</description></x_reply></isab-mc2>";
    }

    @Test
    public void handleResponseMapsRepliesToStatusWords() throws Exception {
        assertEquals(0, status("<isab-mc2><x_reply crc=\"1\"/></isab-mc2>", null));
        assertEquals(0x020000, status("<isab-mc2></isab-mc2>", null));
        // A truncated reply gives the same high word, 0x010000, as a failed HTTP status.
        assertEquals(0x010000, status("<isab-mc2><x_reply><status_code>-1", null));
        assertEquals(0x030001, status(null, "none"));
        // Server codes keep their 16-bit two's complement: -202 gives 0xFF36, -301 gives 0xFED3,
        // -1 gives 0xFFFF.
        assertEquals(0x040000 | 0xFE6F, status(null, "-401"));
        assertEquals(0x050000 | 0xFF36, status(null, "-202"));
        assertEquals(0x060000 | 0xFED3, status(null, "-301"));
        assertEquals(0x080000 | 0xFFFF, status(null, "-1"));

        HttpPostRequest failed = new HttpPostRequest(new HttpConnector(null));
        failed.responseCode = 503;
        assertFalse(failed.handleResponse());
        assertEquals(0x010000 | 503, failed.status);

        // "busy" asks for the request again, 25 times over all requests of the connector
        HttpConnector connector = new HttpConnector(null);
        // The busy count is kept per connector, so 25 retries are spread over separate requests.
        for (int i = 0; i < 25; i++) {
            assertTrue(answer(connector, coded("-210")).handleResponse());
        }
        // After those 25 retries, the 26th request is not retried and ends with 0x030002.
        HttpPostRequest last = answer(connector, coded("-211"));
        assertFalse(last.handleResponse());
        assertEquals(0x030002, last.status);
    }

    @Test
    public void trimOfABlankSliceAfterBlanksLeavesItEmpty() {
        TextBuffer buffer = new TextBuffer(8);
        for (char c : "x    ".toCharArray()) {
            buffer.append(c);
        }
        // Indices 3 and 4 are both blanks, and the range ends at the fifth character.
        buffer.setRange(3, 5);
        assertEquals("", buffer.trim().toString());
    }
}
