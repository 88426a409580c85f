package unnamed;

import java.io.IOException;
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

    // ---- page to fetch next (see prepare) ----
    /** First and last index of the hits to fetch. */
    public int startIndex;
    public int endIndex;
    /** Search descriptor id of the hits to fetch, or -1 for the top hits of every heading. */
    public int heading = -1;
    private int phase;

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
        // Null records become an empty list, so length and target start at 0.
        this.records = records == null ? new Vector() : records;
        // length never exceeds the records held: 20 announced with 15 records gives 15.
        this.length = Math.min(length, this.records.size());
        // The server's count is never below the loaded count.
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

    /**
     * Sets the page the request of this phase fetches: phase 0 the top hits of every heading (the
     * match list), phase 1 the first hits of the heading of the selected match, phase 2 the
     * next game.retryDelay hits of the heading listed.
     */
    public final synchronized void prepare(int phase) {
        this.phase = phase;
        this.startIndex = 0;
        // Phases 0 and 1 ask for the first 20 hits, indexes 0 to 19.
        this.endIndex = 19;
        if (phase == 0) {
            this.heading = -1;
        } else if (phase == 1) {
            // No selection gives -1, the top hits of every heading.
            this.heading = hasSelectedItems() ? ((ListItem) this.records.elementAt(this.selected)).heading : -1;
        } else {
            this.startIndex = this.length;
            // The next page follows the loaded hits. With length 20 and retryDelay 10 it is 20 to
            // 29.
            this.endIndex = this.length + game.retryDelay - 1;
        }
    }

    /**
     * Takes the hits the server sent for the page prepared, total the number of hits it has. Phase
     * 0 lists them as the matches (nothing more to fetch); phase 1 makes them the hit list of the
     * match's heading, the match staying selected when it is among them; phase 2 adds them to it.
     */
    public final synchronized void addResults(Vector hits, int total) {
        SearchDescriptor descriptor = game.user;
        if (this.phase == 0) {
            // The matches are the whole list: their target is their count and their offset 0.
            setResults(null, hits.size(), hits.size(), 0, hits, null, null);
            return;
        }
        if (this.phase == 1) {
            // The match is read before setResults drops the selection.
            Location2 match = hasSelectedItems() ? (Location2) this.records.elementAt(this.selected) : null;
            this.labelIndex = this.heading;
            this.currentIndex = descriptor.indexOf(this.heading);
            setResults(descriptor.get(this.heading), hits.size(), total, 0, hits, null, null);
            // Hits are matched by itemId. When several match, the last one stays selected.
            for (int i = 0; match != null && i < hits.size(); i++) {
                if (match.itemId.equals(((Location2) hits.elementAt(i)).itemId)) {
                    this.selected = i;
                }
            }
            return;
        }
        // setResults drops the selection, so it is put back after the hits are appended.
        int kept = this.selected;
        // The hits are appended to the vector already held; title, offset and headings stay.
        Vector all = this.records;
        for (int i = 0; i < hits.size(); i++) {
            all.addElement(hits.elementAt(i));
        }
        setResults(this.title, all.size(), total, this.offset, all, this.keyName, this.valueName);
        this.selected = kept;
    }

    /** Selects a loaded record by its index in the list. */
    public final void select(int index) {
        // Not range checked; hasSelectedItems and refresh check the index.
        this.selected = index;
    }

    /** Drops a selection that no longer points at a loaded record. */
    public final synchronized void refresh() {
        this.length = Math.min(this.length, this.records.size());
        // A selection past the loaded records is dropped.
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
        // The request is handed over before the wizard is left.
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

    /**
     * Sends the request the wizard completed (the sender of NavigationSettings.outbox calls it):
     * by e-mail (searchMode 1) through the server, otherwise by SMS from the phone to the number.
     * Returns the status word, 0 when it was sent.
     */
    public final int send() throws IOException {
        if (this.searchMode == 1) {
            // E-mail goes through the server as request 14; the server's status is returned.
            return HttpPostRequest.send(14, this);
        }
        PlaceData place = getPlace();
        if (place == null) {
            // 0x010000 is the not-sent status, here because there is no place.
            return 0x010000;
        }
        // The text, the place's name and its position in degrees, e.g. "See you, Home 52.370000 4.890000".
        StringBuffer text = new StringBuffer();
        append(text, this.query);
        append(text, getPlaceName(place));
        append(text, formatDegrees(place.getLatitude()) + " " + formatDegrees(place.getLongitude()));
        // A failed SMS gives the same not-sent status.
        return SmsService.getInstance().send(text.toString(), this.serverAddress) ? 0 : 0x010000;
    }

    /**
     * Writes the whole e-mail request: the route (a route message) or a map of the place, to
     * serverAddress, signed with the message text.
     */
    public final void writeEmail(WfRequestBuilder builder) throws IOException {
        String signature = this.query != null ? this.query : "";
        if (this.resultType == 4) {
            PositionSource route = game.activeRoute;
            if (route == null) {
                throw new IOException("No route");
            }
            // The message names the places the route was asked for.
            if (route.originLocation == null) {
                route.originLocation = toLocation(route.origin);
            }
            if (route.destinationLocation == null) {
                route.destinationLocation = toLocation(route.destination);
            }
            builder.writeRouteMessage(route, this.serverAddress, signature);
            return;
        }
        PlaceData place = getPlace();
        if (place == null) {
            throw new IOException("No place");
        }
        builder.writeLocalMap(place.getLatitude(), place.getLongitude(), getPlaceName(place),
                this.serverAddress, signature);
    }

    /**
     * The place chosen in the first step: the own position (1, 2: the last fix), the
     * destination (3) or the current place (5); null when there is none.
     */
    private PlaceData getPlace() {
        switch (this.resultType) {
            case 1:
            case 2:
                // Items 1 and 2 need a fix; without one there is no place.
                return game.routing.hasFix() ? game.routing.toRecord() : null;
            case 3:
                return game.destination;
            case 5:
                return game.current;
            default:
                return null;
        }
    }

    /** A search hit as it is; any other place as a location with the place's name. */
    private static Location2 toLocation(PlaceData place) {
        if (place instanceof Location2) {
            return (Location2) place;
        }
        // Only the name and position are taken from the place; the other two texts are empty.
        return new NamedEntry("", place.getName(), "", place.getLatitude(), place.getLongitude());
    }

    /** The place's name, or the name of the chosen item when the place has none. */
    private String getPlaceName(PlaceData place) {
        String name = place.getName();
        if (name != null && name.length() > 0) {
            return name;
        }
        // Items 4 and 5 share one fallback name.
        switch (this.resultType) {
            case 1:
                return resources.getString((short) 401);
            case 2:
                return resources.getString((short) 402);
            case 3:
                return resources.getString((short) 403);
            default:
                return resources.getString((short) 404);
        }
    }

    private static void append(StringBuffer text, String part) {
        if (part != null && part.length() > 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(part);
        }
    }

    /** A fixed-point coordinate in degrees with six decimals, e.g. -4.890000. */
    private static String formatDegrees(int value) {
        // Rounded to micro-degrees, halves upward: 4.8900004 gives 4890000, and -4.8900004 gives
        // -4890000.
        long micro = (long) Math.floor(CoordinateUtil.fromFixed(value) * 1000000.0 + 0.5);
        StringBuffer out = new StringBuffer();
        // The sign is written apart, because micro / 1000000 loses it for values between -1 and 0:
        // -500000 becomes "-0.500000".
        if (micro < 0) {
            out.append('-');
            micro = -micro;
        }
        // Pads the fraction to six digits: 52000123 gives 1000123, then "000123", so "52.000123".
        String fraction = String.valueOf(1000000L + micro % 1000000L).substring(1);
        return out.append(micro / 1000000L).append('.').append(fraction).toString();
    }
}
