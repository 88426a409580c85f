package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The user's account and rights (login names, password and pin, voice rights; kept by ByteStore
 * in "userrights"), together with the search request made under them (query, category, area) and
 * the result list the server sent for it: the loaded records, their offset in the whole result,
 * the number of hits the server has (target) and the selected record.
 */
public final class UserRights implements Persistable {
    // ---- account (persisted) ----
    public String accountName;
    public String userName;
    public String password;
    /** A new password to send with the next user request; null for none. */
    public String newPassword;
    /** Pin to send: null none, "" delete, else set. */
    public String pin;
    public int pinId;
    public boolean voiceSupported;
    public boolean voiceEnabled;

    // ---- search request ----
    public String queryText;
    public String areaQuery;
    /** Category id, or -1 to search by categoryQuery. */
    public int categoryId = -1;
    public String categoryQuery;
    /** Search radius in metres around distanceOrigin, or -1 for none. */
    public long distance = -1L;
    public PlaceData distanceOrigin;
    public TopRegion topRegion;
    /** Search along the current route area instead of a named area. */
    public boolean useRouteArea;
    /** Type of a wg search, or -1 for an ordinary search. */
    public int wgType = -1;
    /** Name and number terms of a contact search. */
    public String name;
    public String number;

    // ---- result list ----
    /** Text index of the footer shown under the list. */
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

    /** Transaction type of a wg search: its wg type. */
    public final int getWgCode() {
        return this.wgType;
    }

    /**
     * Takes a result list: its title, the number of records loaded, the number of hits the server
     * has, the index of the first loaded record in the whole result, the records, and the two list
     * headings (null for none).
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

    /** The loaded records (the same list as getItems). */
    public final Vector getRecords() {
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

    public final String getKeyName() {
        return this.keyName;
    }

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

    private static String readText(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    private static void writeText(DataOutputStream out, String text) throws IOException {
        out.writeBoolean(text != null);
        if (text != null) {
            out.writeUTF(text);
        }
    }

    /** Reads the account part. */
    public final void readFrom(DataInputStream in) throws IOException {
        this.accountName = readText(in);
        this.userName = readText(in);
        this.password = readText(in);
        this.pin = readText(in);
        this.pinId = in.readInt();
        this.voiceSupported = in.readBoolean();
        this.voiceEnabled = in.readBoolean();
    }

    /** Writes the account part; the search request and results are not kept. */
    public final void writeTo(DataOutputStream out) throws IOException {
        writeText(out, this.accountName);
        writeText(out, this.userName);
        writeText(out, this.password);
        writeText(out, this.pin);
        out.writeInt(this.pinId);
        out.writeBoolean(this.voiceSupported);
        out.writeBoolean(this.voiceEnabled);
    }
}
