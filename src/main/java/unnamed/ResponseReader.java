package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a server reply (an "isab-mc2" document whose element and attribute names are those of
 * ApiConstants) and sums it up for HttpPostRequest.handleResponse:
 * resultCode 0 a complete reply without error; 1 the reply carries a non-zero status_code (count
 * holds that code, message the reply's description); 2 the document holds no reply at all; 3 the
 * document breaks off; 4 a status value is not a number (errorCode 1).
 * <p>
 * It also keeps what the reply carries, for the request that asked for it:
 * <ul>
 * <li>crc: the reply element's crc or top_region_crc attribute; unchanged: a top_region_crc_ok or
 * crc_ok element said the client's copy is current; crcMatch: the crc_match attribute.</li>
 * <li>regions: a TopRegion for each top_region_id element, named by the name_node after it.</li>
 * <li>categories: a SearchCategory for each cat element (attributes cat_id and name).</li>
 * <li>descriptor: the search descriptor, one entry for each element with a heading attribute
 * (heading the id, name, top_hits the count, description the text of a hit without a name, type
 * the fallback name); null when the reply holds none.</li>
 * <li>uin: the user key a reply element carries (its uin attribute; an activation reply's).</li>
 * <li>rights: the user's rights from cap elements (key "voice": voice supported, value whether it
 * is enabled); null when the reply holds none.</li>
 * <li>favorites: a Favorite for each child of add_favorite_list (attributes id, name,
 * description; a position_item with lat and lon; fav_info elements with type, key and value);
 * deletedIds: the Integer text of each child of delete_favorite_id_list.</li>
 * <li>messages: a String[] {header, body} for each body element, header the header before it.</li>
 * <li>routeId: the route_id attribute of a route reply; routePoints: an int[] {x (lon), y (lat),
 * step type, speed in km/h} for each of its position_item elements (attribute type the step made
 * there, -1 for none; lat and lon; average_speed_nbr the speed on from there), routeNames: the
 * road taken there (attribute name), one for each point.</li>
 * <li>hits: a NamedEntry for each search_item of a search_hit_list (attribute id the item id; name,
 * location_name, lat and lon elements), its heading that of the list; totalHits: the sum of the
 * lists' total_numberitems. hitName and hitInfo: the name and the info_field rows {name, value,
 * info_type} of a search_item outside a hit list (the details of a hit).</li>
 * </ul>
 */
public final class ResponseReader {
    public int resultCode;
    public int errorCode;
    public String message;
    /**
     * count holds the first status_code found, and stays 0 when the reply has none.
     */
    public int count;

    public String crc;
    public boolean unchanged;
    public boolean crcMatch;
    public final Vector regions = new Vector();
    public final Vector categories = new Vector();
    public SearchDescriptor descriptor;
    public UserRights rights;
    public String uin;
    public final Vector favorites = new Vector();
    public final Vector deletedIds = new Vector();
    public final Vector messages = new Vector();
    public String routeId;
    public final Vector routePoints = new Vector();
    public final Vector routeNames = new Vector();
    public final Vector hits = new Vector();
    public int totalHits;
    public String hitName;
    public String[][] hitInfo;

    // element indexes in ApiConstants.fieldNames
    private static final int FAV_INFO = 4;
    private static final int CAP = 3;
    private static final int STATUS_CODE = 10;
    private static final int AVERAGE_SPEED_NBR = 7;
    private static final int DESCRIPTION = 11;
    private static final int ADD_FAVORITE_LIST = 18;
    private static final int DELETE_FAVORITE_ID_LIST = 19;
    private static final int LAT = 21;
    private static final int LON = 22;
    private static final int POSITION_ITEM = 23;
    private static final int LOCATION_NAME = 13;
    private static final int INFO_FIELD = 14;
    private static final int SEARCH_ITEM = 16;
    private static final int NAME_ELEMENT = 17;
    private static final int SEARCH_HIT_LIST = 31;
    private static final int TOP_REGION_ID = 24;
    private static final int NAME_NODE = 25;
    private static final int TOP_REGION_CRC_OK = 27;
    private static final int HEADER = 28;
    private static final int BODY = 29;
    private static final int CRC_OK = 32;
    private static final int CAT = 38;

    // attribute keys: the parser matches them by identity, so they are taken from ApiConstants
    private static final String KEY = ApiConstants.fieldKeys[3];
    private static final String VALUE = ApiConstants.fieldKeys[4];
    private static final String CRC = ApiConstants.fieldKeys[5];
    private static final String UIN = ApiConstants.fieldKeys[6];
    private static final String ID = ApiConstants.fieldKeys[7];
    private static final String NAME = ApiConstants.fieldKeys[8];
    private static final String ROUTE_ID = ApiConstants.fieldKeys[10];
    private static final String TEXT = ApiConstants.fieldKeys[20];
    private static final String TYPE = ApiConstants.fieldKeys[23];
    private static final String TOP_REGION_CRC = ApiConstants.fieldKeys[24];
    private static final String HEADING = ApiConstants.fieldKeys[27];
    private static final String CRC_MATCH = ApiConstants.fieldKeys[30];
    private static final String TOP_HITS = ApiConstants.fieldKeys[34];
    private static final String CAT_ID = ApiConstants.fieldKeys[35];
    private static final String INFO_TYPE = ApiConstants.fieldKeys[19];
    private static final String TOTAL_NUMBERITEMS = ApiConstants.fieldKeys[22];

    private final XmlParser parser;
    private boolean statusSeen;
    private String header;
    private int lat;
    private int lon;
    private int speed;
    private Vector extras;
    private ByteArrayOutputStream descriptorBytes;
    private DataOutputStream descriptorOut;
    private int descriptorCount;

    /**
     * Reads the whole reply. A stream that holds no XML element at all is a ReaderException.
     */
    public ResponseReader(InputStream in, String charset) throws ReaderException, IOException {
        // The element names, attribute keys and root name fix the indexes the switch in
        // readChildren matches on.
        this.parser = new XmlParser(ApiConstants.fieldNames, ApiConstants.fieldKeys, "isab-mc2");
        this.parser.setInput(in, charset);
        boolean started;
        // An EOFException before the first element is treated like a document with no element.
        try {
            started = this.parser.advance();
        } catch (EOFException e) {
            started = false;
        }
        if (!started) {
            throw new ReaderException("No reply document");
        }
        try {
            // The status is tested after the whole walk, so a status_code anywhere in the reply
            // decides the result. A status of 0 gives resultCode 0.
            if (!readChildren()) {
                this.resultCode = 2;
            } else if (this.statusSeen && this.count != 0) {
                this.resultCode = 1;
            } else {
                this.resultCode = 0;
            }
            // This runs last, so the descriptor header gets the crc from any element of the reply.
            // On resultCode 3 or 4 no descriptor is built.
            finishDescriptor();
        } catch (InvalidValueException e) {
            // Everything read before the bad value stays in the fields.
            this.resultCode = 4;
            this.errorCode = 1;
        } catch (IOException e) {
            this.resultCode = 3;
        }
    }

    /**
     * Walks the children of the current element, depth first; returns false when it has none.
     */
    private boolean readChildren() throws IOException, InvalidValueException {
        // A false answer here means the current element has no children.
        if (!this.parser.advance()) {
            return false;
        }
        do {
            switch (this.parser.getIndex()) {
                case STATUS_CODE:
                    // the first one found is the reply's status
                    int code = ApiConstants.parseRequiredInt(this.parser.getTextBuffer());
                    // The value is parsed before this test, so a later non-numeric status_code
                    // still ends in resultCode 4.
                    if (!this.statusSeen) {
                        this.statusSeen = true;
                        this.count = code;
                    }
                    break;
                case DESCRIPTION:
                    // Only the first description is kept.
                    if (this.message == null) {
                        this.message = this.parser.getText();
                    }
                    break;
                case TOP_REGION_ID:
                    TopRegion region = new TopRegion();
                    region.regionId = ApiConstants.parseRequiredInt(this.parser.getTextBuffer());
                    this.regions.addElement(region);
                    break;
                case NAME_NODE:
                    // A name_node that comes before any top_region_id is dropped.
                    if (this.regions.size() > 0) {
                        ((TopRegion) this.regions.lastElement()).name = this.parser.getText();
                    }
                    break;
                case TOP_REGION_CRC_OK:
                case CRC_OK:
                    this.unchanged = true;
                    break;
                case CAT:
                    SearchCategory category = new SearchCategory();
                    // A cat_id that parseRequiredInt rejects ends the read with resultCode 4.
                    category.id = ApiConstants.parseRequiredInt(this.parser.findAttribute(CAT_ID));
                    category.name = this.parser.getAttributeValue(NAME);
                    this.categories.addElement(category);
                    break;
                case CAP:
                    readCap();
                    break;
                case ADD_FAVORITE_LIST:
                    readFavorites();
                    break;
                case DELETE_FAVORITE_ID_LIST:
                    // Each child's text is one id, and an empty list adds nothing.
                    if (this.parser.advance()) {
                        do {
                            this.deletedIds.addElement(new Integer(
                                    ApiConstants.parseRequiredInt(this.parser.getTextBuffer())));
                        } while (this.parser.next());
                    }
                    break;
                case FAV_INFO:
                    // fav_info counts only inside a favourite, where readFavorites sets extras.
                    if (this.extras != null) {
                        // stored value, key, type: the order WfRequestBuilder sends them in
                        this.extras.addElement(new String[] {
                            this.parser.getAttributeValue(VALUE), this.parser.getAttributeValue(KEY),
                            this.parser.getAttributeValue(TYPE)
                        });
                    }
                    break;
                case LAT:
                    this.lat = ApiConstants.parseRequiredInt(this.parser.getTextBuffer());
                    break;
                case LON:
                    this.lon = ApiConstants.parseRequiredInt(this.parser.getTextBuffer());
                    break;
                case AVERAGE_SPEED_NBR:
                    this.speed = ApiConstants.parseRequiredInt(this.parser.getTextBuffer());
                    break;
                case POSITION_ITEM:
                    // Inside a route reply a position_item is a route point. Elsewhere it is
                    // walked like any element, and its lat and lon go to the enclosing favourite.
                    if (this.routeId != null) {
                        readRoutePoint();
                    } else {
                        readAttributes();
                        readChildren();
                    }
                    break;
                case HEADER:
                    this.header = this.parser.getText();
                    break;
                case BODY:
                    // A body with no header before it gets a null header, and each header is used
                    // only once.
                    this.messages.addElement(new String[] {this.header, this.parser.getText()});
                    this.header = null;
                    break;
                case SEARCH_HIT_LIST:
                    readHitList();
                    break;
                case SEARCH_ITEM:
                    // A search_item outside a hit list holds one hit's details, and a later one
                    // replaces an earlier one.
                    NamedEntry details = readHit(-1);
                    this.hitName = details.getName();
                    this.hitInfo = details.entries;
                    break;
                default:
                    // Any other element has its attributes taken and its children walked, so the
                    // kinds above are found at any depth.
                    readAttributes();
                    readChildren();
            }
        } while (this.parser.next());
        return true;
    }

    /**
     * The attributes a reply element or a search descriptor entry carries.
     */
    private void readAttributes() throws IOException, InvalidValueException {
        String value;
        // The first crc found is kept. On the same element, crc is tried before top_region_crc.
        if (this.crc == null) {
            if ((value = this.parser.getAttributeValue(CRC)) != null
                    || (value = this.parser.getAttributeValue(TOP_REGION_CRC)) != null) {
                this.crc = value;
            }
        }
        // The last route_id wins. Once it is set, later position_item elements are read as route
        // points.
        if ((value = this.parser.getAttributeValue(ROUTE_ID)) != null) {
            this.routeId = value;
        }
        if ((value = this.parser.getAttributeValue(UIN)) != null) {
            this.uin = value;
        }
        TextBuffer match = this.parser.findAttribute(CRC_MATCH);
        if (match != null) {
            this.crcMatch = match.isTrue();
        }
        TextBuffer heading = this.parser.findAttribute(HEADING);
        if (heading != null) {
            int id = ApiConstants.parseRequiredInt(heading);
            // The buffer is made at the first heading. Without one, descriptorOut stays null and
            // no descriptor is built.
            if (this.descriptorOut == null) {
                this.descriptorBytes = new ByteArrayOutputStream();
                this.descriptorOut = new DataOutputStream(this.descriptorBytes);
            }
            TextBuffer hits = this.parser.findAttribute(TOP_HITS);
            // A missing top_hits counts as 0.
            int count = hits == null ? 0 : ApiConstants.parseRequiredInt(hits);
            // the record layout of SearchDescriptor.readFrom: id, name, count, default, fallback
            this.descriptorOut.writeInt(id);
            // Missing attributes are written as empty strings, since writeUTF does not accept
            // null.
            this.descriptorOut.writeUTF(text(NAME));
            this.descriptorOut.writeInt(count);
            this.descriptorOut.writeUTF(text(TEXT));
            this.descriptorOut.writeUTF(text(TYPE));
            this.descriptorCount++;
        }
    }

    private String text(String key) throws IOException {
        String value = this.parser.getAttributeValue(key);
        return value != null ? value : "";
    }

    private void readCap() throws IOException {
        // One UserRights collects all cap elements. A cap with another key still creates it.
        if (this.rights == null) {
            this.rights = new UserRights();
        }
        // the parser keeps one buffer for all attribute values, so each is copied out first
        String value = this.parser.getAttributeValue(VALUE);
        if ("voice".equals(this.parser.getAttributeValue(KEY))) {
            this.rights.voiceSupported = true;
            // Only the exact text "true" enables voice.
            this.rights.voiceEnabled = "true".equals(value);
        }
    }

    /**
     * A point of a route reply's path, with the step made there and the road taken on.
     */
    private void readRoutePoint() throws IOException, InvalidValueException {
        TextBuffer type = this.parser.findAttribute(TYPE);
        int step = type == null ? -1 : ApiConstants.parseRequiredInt(type);
        // Attributes are read before readChildren, while the parser is still on this element.
        this.routeNames.addElement(this.parser.getAttributeValue(NAME));
        // These are cleared so a point without lat, lon or average_speed_nbr children gets 0, not
        // the previous point's value.
        this.lat = 0;
        this.lon = 0;
        this.speed = 0;
        readChildren();
        // x comes first (lon, then lat). routeNames and routePoints grow together, one entry per
        // point.
        this.routePoints.addElement(new int[] {this.lon, this.lat, step, this.speed});
    }

    /**
     * The search_item children of a search_hit_list are hits under the list's heading.
     */
    private void readHitList() throws IOException, InvalidValueException {
        TextBuffer value = this.parser.findAttribute(HEADING);
        // Hits of a list without a heading get heading -1, the same as the details of a single
        // hit.
        int heading = value == null ? -1 : ApiConstants.parseRequiredInt(value);
        value = this.parser.findAttribute(TOTAL_NUMBERITEMS);
        // The totals of several lists add up.
        this.totalHits += value == null ? 0 : ApiConstants.parseRequiredInt(value);
        if (!this.parser.advance()) {
            return;
        }
        do {
            // Children other than search_item are passed over without walking their own children.
            if (this.parser.getIndex() == SEARCH_ITEM) {
                this.hits.addElement(readHit(heading));
            }
        } while (this.parser.next());
    }

    /**
     * A search_item: a place with its item id, name, location name and position, and its
     * info_field rows as the entries.
     */
    private NamedEntry readHit(int heading) throws IOException, InvalidValueException {
        // The id is read before advance leaves this element.
        String id = this.parser.getAttributeValue(ID);
        String name = null;
        String location = null;
        int lat = 0;
        int lon = 0;
        Vector rows = new Vector();
        if (this.parser.advance()) {
            do {
                switch (this.parser.getIndex()) {
                    case NAME_ELEMENT:
                        name = this.parser.getText();
                        break;
                    case LOCATION_NAME:
                        location = this.parser.getText();
                        break;
                    case LAT:
                        lat = ApiConstants.parseRequiredInt(this.parser.getTextBuffer());
                        break;
                    case LON:
                        lon = ApiConstants.parseRequiredInt(this.parser.getTextBuffer());
                        break;
                    case INFO_FIELD:
                        rows.addElement(new String[] {this.parser.getAttributeValue(NAME),
                            this.parser.getAttributeValue(VALUE), this.parser.getAttributeValue(INFO_TYPE)});
                        break;
                    // Other children are ignored, together with their own children.
                    default:
                        break;
                }
            } while (this.parser.next());
        }
        NamedEntry hit = new NamedEntry(id, name, location, lat, lon);
        hit.heading = heading;
        // Without info_field rows, entries is left as NamedEntry set it.
        if (rows.size() > 0) {
            hit.entries = new String[rows.size()][];
            rows.copyInto(hit.entries);
        }
        return hit;
    }

    /**
     * Each child of add_favorite_list is one favourite, synchronised (category 1).
     */
    private void readFavorites() throws IOException, InvalidValueException {
        if (!this.parser.advance()) {
            return;
        }
        do {
            // An id that parseRequiredInt rejects ends the read with resultCode 4.
            int id = ApiConstants.parseRequiredInt(this.parser.findAttribute(ID));
            String name = this.parser.getAttributeValue(NAME);
            String text = this.parser.getAttributeValue(TEXT);
            // lat, lon and extras are reset for each favourite, so none inherits the previous
            // one's values.
            this.lat = 0;
            this.lon = 0;
            this.extras = new Vector();
            readChildren();
            String[][] info = null;
            if (this.extras.size() > 0) {
                info = new String[this.extras.size()][];
                this.extras.copyInto(info);
            }
            // extras goes back to null, so fav_info outside a favourite is ignored.
            this.extras = null;
            this.favorites.addElement(new Favorite((byte) 1, id, name, text, this.lat, this.lon, info));
        } while (this.parser.next());
    }

    private void finishDescriptor() throws IOException {
        if (this.descriptorOut == null) {
            return;
        }
        // the header SearchDescriptor.readFrom expects before the entries: crc and count
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(whole);
        // An absent crc is written as an empty string.
        out.writeUTF(this.crc != null ? this.crc : "");
        out.writeInt(this.descriptorCount);
        // The entries keep the order they were found in, and only the header is put in front of
        // them.
        out.write(this.descriptorBytes.toByteArray());
        this.descriptor = new SearchDescriptor();
        this.descriptor.readFrom(new DataInputStream(new ByteArrayInputStream(whole.toByteArray())));
    }
}
