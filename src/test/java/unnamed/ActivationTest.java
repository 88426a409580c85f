package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import server.NavServer;

/**
 * J14: the activation with the server (ActivationRunner started by the page handler), the licence
 * check it feeds (ActivationHandler.canProceed) and the page handler's licence code and server
 * list. The stand-in refuses every activation.
 */
public class ActivationTest {
    private static String server;
    private static NavigationSettings game;
    private static ActivationController pages;

    @BeforeClass
    public static void boot() throws Exception {
        // The server listens on a free port, so its address is read back from it.
        server = "127.0.0.1:" + Phone.startServer().getAddress().getPort();
        Phone.start();
        game = BaseScreen.game;
        // Waits until the worker runs with nothing queued, so start-up requests do not mix with
        // the test's.
        Phone.waitFor("the start-up requests", () -> game.messages.workerThread != null
                && game.messages.currentTask == null && game.messages.tasks.isEmpty());
        // Presses the first command of whatever layer is on top after start-up.
        answer(BaseScreen.navigator.getActiveLayer());
        pages = game.getCursor().getPageHandler();
    }

    @Test
    public void keysAreSentAndTheRefusalShownWithoutKeysNothingIsSent() throws Exception {
        // without hardware keys the activation stops at once, and tells why
        pages.refreshView();
        CommandScreen10 none = dialog("Activation", "No hardware key");
        answer(none);
        // Requests are counted from here, so the one this test causes is at index before.
        int before = NavServer.ACTIVATIONS.size();

        // with keys (the phone's IMEI and IMSI) the request reaches the server, which refuses it
        System.setProperty("IMEI", "IMEI490154203237518");
        System.setProperty("IMSI", "310150123456789");
        pages.refreshView();
        Phone.waitFor("the activation request", () -> NavServer.ACTIVATIONS.size() > before);
        String sent = NavServer.ACTIVATIONS.get(before);
        assertTrue(sent, sent.contains("hardware_key type=0: 490154203237518")
                && sent.contains("hardware_key type=3: 310150123456789"));
        answer(dialog(resources(81), resources(198)));
        assertEquals(22, game.phase);
        assertFalse(licensed());
    }

    @Test
    public void noLocalKeyIsALicence() throws Exception {
        // a typed licence code goes to the server as the user key, and is refused
        int before = NavServer.ACTIVATIONS.size();
        // The code is sent as uin=31337 even though the server then refuses it.
        assertTrue(pages.validateCode("31337"));
        Phone.waitFor("the code at the server", () -> NavServer.ACTIVATIONS.size() > before);
        assertTrue(NavServer.ACTIVATIONS.get(before).contains("uin=31337"));
        answer(dialog(resources(81), resources(198)));
        assertFalse(licensed());

        // the descriptor's user key (WF-Uin with WF-Activation) is kept, and is no licence either
        HardwareKeyCollection keys = new HardwareKeyCollection(new HardwareKey[] {new HardwareKey(0, "1")});
        game.setActivation(new ActivationData(keys, "CODE", "4711", null, false));
        // The user key 4711 is stored even though the licence check still fails.
        assertEquals("4711", BaseScreen.storage.uin);
        assertFalse(licensed());
    }

    @Test
    public void aNewServerListIsUsedAndKept() throws Exception {
        assertFalse(pages.applyServers(""));
        assertFalse(pages.applyServers("localhost")); // an entry without a colon is refused too
        // Entries are separated by ";" and each ends in ":server"; the first entry without that
        // suffix becomes the store key, "localhost:1".
        assertTrue(pages.applyServers("localhost:1:server;" + server + ":server"));
        assertEquals("localhost:1", game.store.getStoreKey());
        assertTrue(pages.applyServers(server + ":server"));
        assertEquals(server, game.store.getStoreKey());
    }

    /**
     * A new handler on each call, so the check reads the current state.
     */
    private static boolean licensed() {
        return new ActivationHandler(game, BaseScreen.navigator, BaseScreen.storage).canProceed();
    }

    private static String resources(int id) {
        return BaseScreen.resources.get((short) id);
    }

    private static CommandScreen10 dialog(final String title, final String text) throws Exception {
        // The text only has to start with the expected one.
        Phone.waitFor("dialog " + title + "/" + text, () -> {
            Layer layer = BaseScreen.navigator.getActiveLayer();
            return layer instanceof CommandScreen10 && title.equals(((CommandScreen10) layer).title)
                    && ((CommandScreen10) layer).text.startsWith(text);
        });
        return (CommandScreen10) BaseScreen.navigator.getActiveLayer();
    }

    private static void answer(Layer dialog) {
        ((ItemListener) ((CommandScreen10) dialog).commands.elementAt(0)).onAction();
    }
}
