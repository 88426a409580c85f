package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** Tiles read from a map file on the memory card ("WF Navigator" folder) with no server. */
public class MapFileTest {

    @Test
    public void aTileRequestIsAnsweredFromTheMapFile() throws Exception {
        // MicroEmulator serves the card's roots ("c/", "e/") from user.home/.microemulator/filesystem
        File home = new File(System.getProperty("java.io.tmpdir"), "mapfile" + System.nanoTime());
        // Set before the phone starts, which takes the card's location from it.
        System.setProperty("user.home", home.getPath());
        File folder = new File(home, ".microemulator/filesystem/c/WF Navigator");
        folder.mkdirs();
        KeyEvent tile = new KeyEvent();
        tile.init(1, true, 0, 1, 0, 1, 5, 7, 0, null, "");
        FileOutputStream out = new FileOutputStream(new File(folder, "test.map"));
        out.write(mapFile(tile.getKey(), new byte[] {1, 2, 3}));
        out.close();
        out = new FileOutputStream(new File(folder, "cut.map"));
        // Only the first 10 bytes are written, so a broken file lies beside the good one and the
        // good one must still answer.
        out.write(mapFile(tile.getKey(), new byte[0]), 0, 10); // ends inside the header
        out.close();

        Phone.start(); // no server: only the map file can answer
        SessionController session = new SessionController(new LayoutHelper(176, 208, false),
                new FinishableTask());
        session.setSuspended(false); // opens the caches and registers the card's map files
        session.fetcher.fetch(tile.getKey(), tile, null);
        assertEquals(0, session.fetcher.size()); // answered, nothing left for the network
    }

    /**
     * The plainest map file the readers take: TileMapReader's header (tile keys with prefix G),
     * one index entry (start/end offsets, then the key) and EntryLoader's payload table.
     */
    private static byte[] mapFile(String key, byte[] payload) throws Exception {
        int points = 128; // more than a byte index counts
        // With 128 points: body 1069, index 1088, keys 1096, the table at 1096 plus the key
        // length, and the payloads 8 bytes after that.
        int body = 45 + 8 * points, index = 19 + body, keys = index + 8, table = keys + key.length();
        int data = table + 8, size = data + payload.length;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream file = new DataOutputStream(bytes);
        file.writeBytes("storkafinger\0");
        file.writeByte(1);
        file.writeByte(0);
        file.writeInt(body);
        file.writeInt(size);
        file.writeBytes("test\0");
        file.writeInt(0); // timestamp
        file.writeByte(0);
        file.writeByte(63); // version: keys up to 64 bytes
        file.writeByte(1);
        file.writeByte('G');
        file.writeByte(points);
        file.write(new byte[8 * points]); // each point's x and y
        int[] layout = {32, index, table, keys, data, 1};
        for (int i = 0; i < layout.length; i++) {
            file.writeInt(layout[i]); // width, index, payload table, keys, payloads, entries
        }
        file.writeByte(0); // no trailer
        file.writeShort(0); // no rules
        // Index entry: offsets 0 and the key length into the key area, then the key.
        file.writeInt(0);
        file.writeInt(key.length());
        file.writeBytes(key);
        // Payload table: offsets 0 and the payload length.
        file.writeInt(0);
        file.writeInt(payload.length);
        file.write(payload);
        return bytes.toByteArray();
    }
}
