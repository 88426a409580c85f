package unnamed;

import java.util.Vector;

/**
 * A list of places the favourites screen can show: the program's own favourites or one of the
 * phone's landmark stores. getAll() gathers every such list, numbered from 1.
 */
public class ImageRef {
    /**
     * The lists found by the last getAll(); null before the first call.
     */
    private static ImageRef[] all;

    public final Vector entries;
    public String title;
    /**
     * Set while the list is being changed, so it cannot be opened.
     */
    public boolean busy;
    /**
     * 0 until a getAll() numbers this list.
     */
    private int id;

    public ImageRef(Vector entries, String title, boolean busy) {
        this.entries = entries;
        this.title = title;
        this.busy = busy;
    }

    /**
     * The favourites list first, then every landmark store with places in it.
     */
    public static synchronized ImageRef[] getAll() {
        ArrayList list = new ArrayList(4);
        ImageRef favourites = getDefault();
        if (favourites != null) {
            list.add(favourites);
        }
        // Landmark stores are appended after the favourites, so the favourites, when present,
        // always get id 1.
        LandmarkBridge.collectLandmarks(list);
        ImageRef[] refs = new ImageRef[list.size];
        list.toArray(refs);
        // Ids are positions in this call's result, so a later getAll() can renumber a list.
        for (int i = 0; i < refs.length; i++) {
            refs[i].id = i + 1;
        }
        // Kept for isReady().
        all = refs;
        return refs;
    }

    /**
     * The program's own favourites.
     */
    public static ImageRef getDefault() {
        return NavigatorScreen.getInstance();
    }

    /**
     * True when the last getAll() found lists besides the favourites, so there is a choice.
     */
    public static synchronized boolean isReady() {
        return all != null && all.length > 1;
    }

    public final int getId() {
        return id;
    }

    public boolean isValid() {
        return !busy;
    }

    /**
     * Returns false when the title is unchanged.
     */
    public boolean setTitle(String title) {
        // Null-safe: a null title equals a null title.
        if (title == null ? this.title == null : title.equals(this.title)) {
            return false;
        }
        this.title = title;
        return true;
    }
}
