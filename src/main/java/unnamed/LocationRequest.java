package unnamed;

import java.util.Vector;

import javax.microedition.pim.Contact;

/**
 * A search request and the results the server sent for it. Built from the search form (street
 * address, city, chosen category or free text, around the own position, around a map point within
 * a distance, country) it is the pending request; the result list holds the loaded hits, their
 * offset in the whole result, the number of hits the server has (target) and the selected hit.
 * As the base of the send wizard it is also a screen that collects what to send (resultType), how
 * (searchMode), to whom (serverAddress) and with which text (query), then submits itself.
 */
public class LocationRequest extends BaseScreen {
    // ---- search request ----
    public String queryText;
    public String areaQuery;
    /** Category id, or -1 to search by categoryQuery. */
    public int categoryId = -1;
    public String categoryQuery;
    /** Search around the own position instead of a named area. */
    public boolean useRouteArea;
    /** Search radius in metres around distanceOrigin, or -1 for none. */
    public long distance = -1L;
    public PlaceData distanceOrigin;
    /** The country searched in. */
    public UserData topRegion;
    /** Type of a wg search, or -1 for an ordinary search. */
    public int wgType = -1;
    /**
     * Position of this request's name in the search descriptor.
     */
    public int currentIndex;

    // ---- result list ----
    /** Search descriptor id of the list's footer and of the fallback name of its rows. */
    public int labelIndex;
    /** Title of the result list. */
    public String title;
    private int length;
    private Vector records = new Vector();
    private int offset;
    private int target;
    private int selected = -1;
    private String keyName;
    private String valueName;

    /**
     * Wizard state: the current step, the chosen item (1 own position while routing, 2 own
     * position, 3 destination, 4 route, 5 current place), the channel (1 e-mail, otherwise
     * phone), the contact field asked for (103 e-mail, 115 phone), the recipient and the text.
     */
    public int step;
    public int resultType;
    public int searchMode;
    public int radius;
    public String serverAddress;
    public String query;
    public Contact[] contacts;
    public Contact selectedContact;
    /**
     * Sends right after the recipient is known; cleared when a message text is asked for first.
     */
    public boolean enabled = true;
    /**
     * One bit per item offered in the first step (1, 2, 4, 8, 16 for items 1 to 5).
     */
    public int flags = 0x1F;

    public LocationRequest() {
    }

    /**
     * A search for a street address in a city, for a category (its id, or -1 and its text), around
     * the own position or within distance metres of a point, in a country.
     */
    public LocationRequest(String queryText, String areaQuery, int categoryId,
            String categoryQuery, boolean useRouteArea, PlaceData distanceOrigin, long distance,
            UserData topRegion) {
        this.queryText = queryText;
        this.areaQuery = areaQuery;
        this.categoryId = categoryId;
        this.categoryQuery = categoryQuery;
        this.useRouteArea = useRouteArea;
        this.distanceOrigin = distanceOrigin;
        this.distance = distance;
        this.topRegion = topRegion;
    }

    /** Transaction type of a wg search: its wg type. */
    public final int getWgCode() {
        return this.wgType;
    }

    /**
     * Takes a result list: its title, the number of records loaded, the number of hits the server
     * has, the index of the first loaded record in the whole result, the records, and the two list
     * headings (null for none). The selection is dropped.
     */
    public final synchronized void setResults(String title, int length, int target, int offset,
            Vector records, String keyName, String valueName) {
        this.title = title;
        this.records = records == null ? new Vector() : records;
        this.length = Math.min(length, this.records.size());
        this.target = Math.max(target, this.length);
        this.offset = offset;
        this.keyName = keyName;
        this.valueName = valueName;
        this.selected = -1;
    }

    /** The loaded records. */
    public final Vector getItems() {
        return this.records;
    }

    /** Number of records loaded. */
    public final int getLength() {
        return this.length;
    }

    /** Number of hits the server has for the request. */
    public final int getTarget() {
        return this.target;
    }

    /** Index of the first loaded record in the whole result. */
    public final int getOffset() {
        return this.offset;
    }

    /** Heading of the rows up to the last ready one, or null. */
    public final String getKeyName() {
        return this.keyName;
    }

    /** Heading of the rows after the last ready one, or null. */
    public final String getValueName() {
        return this.valueName;
    }

    /** Selects a loaded record by its index in the list. */
    public final void select(int index) {
        this.selected = index;
    }

    /** Drops a selection that no longer points at a loaded record. */
    public final synchronized void refresh() {
        this.length = Math.min(this.length, this.records.size());
        if (this.selected >= this.length) {
            this.selected = -1;
        }
    }

    public final boolean hasItems() {
        return this.length > 0;
    }

    /** True when a loaded record is selected. */
    public final boolean hasSelectedItems() {
        return this.selected >= 0 && this.selected < this.length;
    }

    /**
     * Hands the collected request to the program for sending and leaves the wizard.
     */
    public final void startRequest() {
        game.submit(this, true);
        close();
    }

    /**
     * Leaves the screen for its back target.
     */
    public final void close() {
        navigate();
    }

    public boolean isAvailable() {
        return false;
    }
}
