package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import wmmg.MIDletBoot;

public class StoreTest {

    private static MIDletBoot midlet;

    @BeforeClass
    public static void boot() throws Exception {
        midlet = (MIDletBoot) Phone.start();
    }

    private static Field field(Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Opens the storage again as the program's start does, on the record stores left behind. */
    private static ByteStore restart(ServerList servers) throws Exception {
        ((RecordStore) field(ByteStore.class, "userDataStore").get(ByteStore.getInstance())).closeRecordStore();
        field(ByteStore.class, "instance").set(null, null);
        return ByteStore.create(servers);
    }

    private static void rewrite(String store, byte[] record1) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        // Record ids start at 1, so this replaces the store's first record.
        rs.setRecord(1, record1, 0, record1.length);
        rs.closeRecordStore();
    }

    private static Set set(Object... items) {
        return new HashSet(Arrays.asList(items));
    }

    @Test
    public void settingsServerListAccountAndKeySurviveARestart() throws Exception {
        NavigationSettings game = BaseScreen.game;
        game.applyRoute(1); // as the settings screen applies a route mode: the settings are saved
        game.store.save("crc", new StringCycle[] {new StringCycle(0, 2, new String[] {"a:1", "b:2"})});
        LoginScreen login = (LoginScreen) Phone.show(10);
        ((TextInputField) field(LoginScreen.class, "nameField").get(login)).text = " anna ";
        ((TextInputField) field(LoginScreen.class, "passwordField").get(login)).text = "secret";
        login.commandAction((Command) field(LoginScreen.class, "okCommand").get(login), (Displayable) null);
        BaseScreen.storage.store("KEY1"); // the key an activation brings

        ServerList servers = new ServerList();
        ByteStore storage = restart(servers);
        assertEquals("KEY1", storage.uin);
        assertEquals(1, servers.groups.length);
        // The servers are compared as sets, so their order within a group is not tested.
        assertEquals(set("a:1", "b:2"), new HashSet(Collections.list(servers.groups[0].elements())));
        Field instance = field(NavigationSettings.class, "instance");
        instance.set(null, null);
        try {
            NavigationSettings again = NavigationSettings.create(game.context, game.store, midlet, new Store(), storage);
            assertEquals(1, again.routeMode);
            assertEquals("anna", again.guidance.userName);
            assertEquals("secret", again.guidance.password);
        } finally {
            instance.set(null, game);
        }
    }

    @Test
    public void aNewKeyDropsTheUsersStoresAndAnOfflineKeyIsNotKept() throws Exception {
        // Clearing and restarting gives an empty key, so the next validate is the first key.
        restart(new ServerList()).clear();
        ByteStore storage = restart(new ServerList());
        assertEquals("", storage.uin);
        // validate returns 0 when the stores stay and 1 when a different key drops them.
        assertEquals(0, storage.validate("A")); // the first key keeps the stores
        storage.saveUserRights(new UserRights());
        assertEquals(0, storage.validate("A"));
        assertNotNull(storage.loadUserRights());
        assertEquals(1, storage.validate("B")); // another key drops them
        assertNull(storage.loadUserRights());
        storage.setOffline(true);
        assertFalse(storage.isAvailable() || storage.isReady());
        // An offline key replaces uin only while offline and is never stored.
        assertEquals(0, storage.validate("C"));
        assertEquals("C", storage.uin);
        storage.setOffline(false); // back online the stored key returns
        assertEquals("B", storage.uin);
        assertEquals("B", restart(new ServerList()).uin);
    }

    @Test
    public void storesOfAnotherVersionOrShapeReadAsNone() throws Exception {
        ByteStore storage = restart(new ServerList());
        UserRights account = new UserRights();
        byte[][] stale = {{0, 0, 0, 1}, {0, 2}}; // another version; not one int
        for (int i = 0; i < stale.length; i++) {
            storage.saveUserRights(account);
            // Each stale record overwrites a saved account, and the load must then delete the
            // store.
            rewrite("userrights", stale[i]);
            assertNull(storage.loadUserRights());
            assertFalse(set(RecordStore.listRecordStores()).contains("userrights"));
        }
        storage.saveUserRights(account);
        storage.saveUserRights(null); // no account: none is kept
        assertNull(storage.loadUserRights());

        // a server list of another version leaves the one the "servers" property gives
        storage.saveServerList(new ServerList());
        rewrite("serverlist", new byte[] {0, 0, 0, 7});
        // Spaces are trimmed, empty entries are skipped and ";" separates groups. This gives [p:1,
        // q:2] and [r:3], with the empty group between ";;" dropped.
        System.setProperty("servers", " p:1, ,q:2 ;; r:3");
        ServerList servers = new ServerList();
        restart(servers);
        assertEquals(2, servers.groups.length);
        assertEquals(set("p:1", "q:2"), new HashSet(Collections.list(servers.groups[0].elements())));

        // settings: none saved, or of an unknown version, load nothing; the unknown are dropped
        RecordStore.deleteRecordStore("settings");
        assertFalse(storage.load(BaseScreen.game));
        storage.saveSettings(BaseScreen.game);
        rewrite("settings", new byte[] {0, 0, 0, 11});
        assertFalse(storage.load(BaseScreen.game));
        assertFalse(set(RecordStore.listRecordStores()).contains("settings"));
    }

    /** As HttpPostRequest.showMessages: messages are kept, loaded, and deleted when confirmed. */
    @Test
    public void userMessagesStayUntilConfirmed() throws Exception {
        ByteStore storage = restart(new ServerList());
        assertNull(storage.loadUserMessages());
        Set texts = new HashSet();
        for (int i = 0; i < 4; i++) {
            UserMessage message = new UserMessage();
            message.text = "m" + i;
            // Deleting m0 while the messages are listed must not affect the others.
            storage.saveUserMessage(message); // rewrites the store: the record ids change
            UserMessage[] stored = storage.loadUserMessages();
            texts.clear();
            for (int j = 0; j < stored.length; j++) {
                texts.add(stored[j].text);
                if (i == 1 && stored[j].text.equals("m0")) {
                    ByteStore.deleteUserMessage(stored[j]); // m0 is confirmed when shown
                }
            }
        }
        // The set comes from the last load only: m0 was confirmed, so three messages stay.
        assertEquals(set("m1", "m2", "m3"), texts);
    }

    @Test
    public void textsPast780AndImagesComeFromTheirFiles() throws Exception {
        StringTable2 resources = BaseScreen.resources;
        assertEquals("T0", resources.getString((short) 0));
        assertEquals("T779", resources.getString((short) 779));
        // Index 780 is the first text past 779. It must read the same way as the earlier texts.
        assertEquals("T780", resources.getString((short) 780));
        assertEquals("T818", Commands.SELECT.getLabel()); // the last command text
        // Index 819 lies past the last command text and reads as "undefined".
        assertEquals("undefined", resources.getString((short) 819));
        assertNotNull(resources.getMarker(3));
        assertNotNull(resources.getLaneIcon(1));
        assertNotNull(resources.getStatusImage(9)); // the status while a track plays
        // Status image 9 is the last one, and 10 is past the end.
        assertNull(resources.getStatusImage(10));
    }
}
