package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A place list shown by the favourites screen: its entries are ImageCarrier rows.
 */
public abstract class EntryList extends ImageRef {
    public EntryList(Vector entries, String title, boolean busy) {
        super(entries, title, busy);
    }

    /**
     * True when the list chosen for display is one of the phone's landmark stores.
     */
    public static boolean isStoreList() {
        // Decided by the type of the game's current profile, not by any list instance.
        return BaseScreen.game.getProfile() instanceof StoreEntry;
    }

    public final Enumeration elements() {
        return entries.elements();
    }

    public final ImageCarrier entryAt(int index) {
        // Every entry must be an ImageCarrier; any other element throws ClassCastException here.
        return (ImageCarrier) entries.elementAt(index);
    }
}
