/*
 * Keeps a list of image entries, each pairing an id with a byte store slot, and moves image data
 * between the network, the store and callers. requestTiles adds an entry for each unknown id and
 * queues a download, and setTileData stores the downloaded bytes or drops the entry on failure.
 * save and load keep the id/slot pairs of persisted entries as fixed 8-byte records, and
 * getSelectedData reads back the bytes for selectedId. modified is raised whenever entries are
 * added or removed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// Index of images kept in the byte store, keyed by id
public final class TileIndex {
    private NavigationSettings engine;
    private Vector entries;
    private ByteStore byteStore;
    /**
     * Set when entries are added or dropped; nothing here clears it.
     */
    public boolean modified = false;
    /**
     * -1 means no selection; getSelectedData then returns null unless an entry has key -1.
     */
    public int selectedId;

    public TileIndex(ByteStore byteStore) {
        this.byteStore = byteStore;
        this.entries = new Vector();
        this.selectedId = -1;
    }

    // Get data for currently selected tile
    public final byte[] getSelectedData() {
        // Returns the first matching entry that has a store slot; an entry still waiting for data
        // is skipped, and null results if nothing matches.
        for (int i = 0; i < this.entries.size(); i++) {
            CacheEntry entry =
                (CacheEntry) this.entries.elementAt(i);
            if ((entry.key == this.selectedId) &&
                (entry.storeId != -1)) {
                return byteStore.read(entry.storeId);
            }
        }
        return null;
    }

    // Write tile cache index to stream
    public final void save(DataOutputStream ds) throws IOException {
        // Only persisted entries are written, each as two ints of 4 bytes: the key and then the
        // store id.
        for (int i = 0; i < this.entries.size(); i++) {
            CacheEntry entry =
                (CacheEntry) this.entries.elementAt(i);
            if (entry != null && entry.persisted) {
                ds.writeInt(entry.key);
                ds.writeInt(entry.storeId);
            }
        }
    }

    // Read tile cache index from stream
    public final void load(DataInputStream ds) {
        try {
            // Reads 8-byte records while a whole one remains, matching the save format; a trailing
            // partial record is ignored.
            while (ds.available() >= 8) {
                int key = ds.readInt();
                int storeId = ds.readInt();
                this.entries.addElement(new CacheEntry(key, storeId));
            }
        } catch (IOException e) {
            return;
        }
    }

    // Request images for ids not yet in the index
    public final void requestTiles(MapRequest request) {
        // The engine is fetched here before anything else, because requestTile depends on it.
        engine = NavigationSettings.getInstance();

        if ((request == null) || (request.data == null)) {
            return;
        }
        int[] tileIds = request.data.tileIds;

        if (tileIds != null) {
            for (int i = 0; i < tileIds.length; i++) {
                int tileId = tileIds[i];
                boolean found = false;
                // A linear search over all entries for each requested id; any entry with that key,
                // even one without data yet, counts as present.
                for (int j = 0; j < this.entries.size(); j++) {
                    CacheEntry entry =
                        (CacheEntry) this.entries.elementAt(j);
                    if (tileId == entry.key) {
                        found = true;
                        break;
                    }
                }
                // The entry is added before the request is queued, so a repeated id later in the
                // same array is not requested a second time.
                if (!found) {
                    this.modified = true;
                    this.entries.addElement(new CacheEntry(tileId));
                    requestTile(tileId);
                }
            }
        }
    }

    private void requestTile(int tileId) {
        // Request the image for the given id at the current screen size
        LayoutHelper layout =
            engine.routeView.navigationScreen.layout;

        // For id 7 on a 240x320 layout the path is /TMap/bsplash_mapprovider_7_240x320.png.
        StringBuffer buf = new StringBuffer("/TMap/bsplash_mapprovider_");
        buf.append(new StringBuffer()
                .append(tileId)
                .append("_")
                .append(layout.width)
                .append("x")
                .append(layout.height)
                .append(".png")
                .toString());

        // Passes this index as the recipient, so the response is expected to come back through
        // setTileData.
        DataRequest dataRequest = new DataRequest(10, tileId, buf.toString(), this);
        engine.messages.add(dataRequest);
    }

    // Handler for new tile data
    public final synchronized void setTileData(int key, byte[] bytes) {
        // Only the first entry with the key is handled, and an unknown key is ignored.
        for (int i = 0; i < this.entries.size(); i++) {
            CacheEntry entry =
                (CacheEntry) this.entries.elementAt(i);
            if (key != entry.key) {
                continue;
            }
            // With no data the entry is removed, so a later requestTiles call will request that id
            // again.
            if (bytes == null) {
                this.entries.removeElementAt(i);
                this.modified = true;
                return;
            }

            entry.storeId = byteStore.write(bytes);
            entry.update();

            // A store id of -1 from the write is treated as failure and drops the entry; after a
            // successful write modified is left as it was.
            if (entry.storeId == -1) {
                this.entries.removeElementAt(i);
                this.modified = true;
            }
            return;
        }
    }
}
