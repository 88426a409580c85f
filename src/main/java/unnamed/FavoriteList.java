package unnamed;

import java.util.Vector;

/**
 * The program's own favourites, kept in the "favorites" record store and synchronised with the
 * server; NavigatorScreen is the list itself.
 */
public abstract class FavoriteList extends EntryList {
    /**
     * Set while a synchronisation is under way; the list cannot be edited then.
     */
    public boolean dirty = false;

    public FavoriteList(Vector entries, String title, boolean busy) {
        super(entries, title, busy);
    }

    /**
     * A new, empty list with room for count favourites.
     */
    public static FavoriteList create(int count) {
        // The concrete list is NavigatorScreen; both factories only forward to it.
        return NavigatorScreen.create(count);
    }

    public static FavoriteList getInstance() {
        return NavigatorScreen.getInstance();
    }

    public abstract void appendEntry(ContactEntry entry);

    /**
     * The boolean result comes from NavigatorScreen's implementation.
     */
    public abstract boolean removeEntry(ContactEntry entry);
}
