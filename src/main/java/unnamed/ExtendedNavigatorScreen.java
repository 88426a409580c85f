package unnamed;

import java.io.IOException;

import javax.microedition.location.Landmark;
import javax.microedition.location.LandmarkException;
import javax.microedition.location.LandmarkStore;

/**
 * The favourites list on a phone with landmark stores: every favourite added or removed is also
 * written to or deleted from the phone's "WF Navigator" landmark store. It cannot be loaded where
 * the location API is missing, and NavigatorScreen.create then uses the plain list.
 */
public final class ExtendedNavigatorScreen extends NavigatorScreen {
    private static final String STORE_NAME = "WF Navigator";

    private final LandmarkBridge landmarks = new LandmarkBridge() {
        public final void addLandmark(LandmarkStore store, Landmark landmark) throws IOException {
            // A null category adds the landmark without any category.
            store.addLandmark(landmark, null);
        }

        /**
         * The program's own store, made first when create is set and the phone has none yet;
         * null (no mirroring) when there is none.
         */
        public final LandmarkStore createStore(boolean create) {
            LandmarkStore store = LandmarkStore.getInstance(STORE_NAME);
            if (store == null && create) {
                try {
                    LandmarkStore.createLandmarkStore(STORE_NAME);
                } catch (IOException e) {
                    return null;
                } catch (LandmarkException e) {
                    return null;
                }
                // The store is looked up again because createLandmarkStore returns nothing.
                store = LandmarkStore.getInstance(STORE_NAME);
            }
            return store;
        }
    };

    public ExtendedNavigatorScreen(int capacity) {
        super(capacity);
        landmarks.openStore(true);
    }

    /**
     * Synchronized so the size check and the insert cannot be split by another caller on this
     * screen.
     */
    public final synchronized void insertEntry(ContactEntry entry) {
        int size = entries.size();
        super.insertEntry(entry);
        // Only an insert that actually grew the list is written to the store. An insert that
        // leaves the size unchanged writes nothing.
        if (entries.size() > size) {
            landmarks.saveLandmark(entry);
        }
    }

    public final void removeEntryAt(ContactEntry entry, int index) {
        super.removeEntryAt(entry, index);
        // The store copy is deleted after the list entry is gone, for both removal paths.
        landmarks.deleteMatching(entry);
    }

    public final void discardEntryAt(ContactEntry entry, int index) {
        super.discardEntryAt(entry, index);
        landmarks.deleteMatching(entry);
    }
}
