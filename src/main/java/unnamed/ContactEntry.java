/*
 * Holds one favourite place: category, server id, name, description, latitude and longitude, plus
 * optional rows of extra strings. The entry is serialised to data streams, and the extras block is
 * optional and versioned. When extras are set or read, the third string of each row acts as a key:
 * it fills the phone number and image URL and can hide the entry. The interface getters expose
 * these fields under other names; for example, getPriority and getY both return latitude.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ContactEntry implements ImageCarrier, Ranked, Persistable {

	/** The server's id of a synchronised favourite. */
	public int id;
	/** Latitude. */
	public int latitude;
	/** Longitude. */
	public int longitude;
	/** The record id in the "favorites" record store. */
	public int recordId;
	public String name;

	private int extrasVersion;
	public byte category;
	public String description;

	/**
	 * Holds the value of the last extras row keyed "phone_number" or "mobile_phone"; a later row
	 * overrides an earlier one.
	 */
	private String phoneNumber = null;

	private String imageUrl = null;

	/**
	 * Each row has three strings: index 2 is the key and index 1 the value, and index 0 is stored
	 * and restored but never read here.
	 */
	public String[][] extras = null;

	/**
	 * Computed from the coordinates only in the full constructor and readFrom; assigning the
	 * public latitude or longitude afterwards leaves it unchanged.
	 */
	private boolean valid;

	private Image icon = null;

	private int flags = 0;

	/**
	 * Turned false by any "special_flag" row and reported through isLoaded.
	 */
	private boolean visible = true;

	/**
	 * Leaves every other field at its default, with valid false, until readFrom fills them.
	 */
	public ContactEntry(int recordId) {
		this.recordId = recordId;
	}

	/**
	 * Latitude comes before longitude in the arguments, but Coordinate.isValid is given longitude
	 * first, the same order readFrom uses.
	 */
	public ContactEntry(byte category, int id, String name, String description, int latitude,
						int longitude, String[][] extras) {
		this.category = category;
		this.id = id;
		this.name = name;
		this.description = description;
		this.longitude = longitude;
		this.latitude = latitude;
		this.valid = Coordinate.isValid(this.longitude, this.latitude);
		this.extras = extras;
		applyExtras();
	}

	/**
	 * Reads fields in exactly the order writeTo writes them; changing either side alone breaks
	 * stored records.
	 */
	public final void readFrom(DataInputStream in) throws IOException {
		category = in.readByte();
		id = in.readInt();
		name = in.readUTF();
		description = in.readUTF();
		latitude = in.readInt();
		longitude = in.readInt();
		valid = Coordinate.isValid(longitude, latitude);

		// Older records end after longitude, so the extras block is read only when more bytes remain in
		// the stream.
		if (in.available() == 0) {
			return;
		}

		this.extrasVersion = in.readInt();
		// For any version other than 1 the remaining bytes are ignored and extras keeps its
		// previous value.
		if (this.extrasVersion == 1) {    //  extra entries version 1
			int length = in.readInt();
			extras = new String[length][3];
			for (int i = 0; i < length; i++) {
				extras[i][0] = in.readUTF();
				extras[i][1] = in.readUTF();
				extras[i][2] = in.readUTF();

				if (extras[i][2].equals("phone_number") || extras[i][2].equals("mobile_phone")) {
					phoneNumber = extras[i][1];
				} else if (extras[i][2].equals("special_flag")) {
					visible = false;
				} else if (extras[i][2].equals("image_url")) {
					imageUrl = extras[i][1];
				}
			}
		}
	}

	/**
	 * When extras is null nothing follows longitude, which yields the short form that readFrom
	 * detects; otherwise, for two rows, it writes int 1, int 2 and then six UTF strings.
	 */
	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeByte(category);
		out.writeInt(id);
		out.writeUTF(name);
		out.writeUTF(description);
		out.writeInt(latitude);
		out.writeInt(longitude);

		if (extras != null) {
			out.writeInt(1); // Version
			out.writeInt(extras.length);

			for (int i = 0; i < extras.length; i++) {
				out.writeUTF(extras[i][0]);
				out.writeUTF(extras[i][1]);
				out.writeUTF(extras[i][2]);
			}
		}
	}

	public final String getDetail() {
		return null;
	}

	public final String getPlaceDescription() {
		return this.description;
	}

	/**
	 * Returns latitude, not the record id.
	 */
	public final int getPriority() {
		return this.latitude;
	}

	public final int getCode() {
		return this.longitude;
	}

	public final String getName() {
		return this.name;
	}

	private void applyExtras() {

		if (extras == null) {
			return;
		}

		for (int i = 0; i < extras.length; i++) {
			if (extras[i][2].equals("phone_number") || extras[i][2].equals("mobile_phone")) {
				phoneNumber = extras[i][1];
			} else if (extras[i][2].equals("image_url")) {
				imageUrl = extras[i][1];
			} else if (extras[i][2].equals("special_flag")) {
				visible = false;
			}
		}
	}

	public final String getTitle() {
		return phoneNumber;
	}

	public final String getDescription() {
		return imageUrl;
	}

	public final String[][] getCells() {
		return extras;
	}

	public final void setImage(Image icon) {
		this.icon = icon;
	}

	public final Image getImage() {
		return icon;
	}

	public final boolean isLoaded() {
		return visible;
	}

	/**
	 * Compares names ignoring case through TextBuffer; an argument that is not a ContactEntry
	 * throws ClassCastException.
	 */
	public final int compareByName(Object other) {
		ContactEntry otherEntry = (ContactEntry) other;
		return TextBuffer.compareIgnoreCase(name, otherEntry.name);
	}

	/**
	 * Bits only accumulate and are never cleared: with flags 1, addFlags(4) returns 5.
	 */
	public final int addFlags(int flag) {
		flags |= flag;
		return flags;
	}

	public final int getFlags() {
		return flags;
	}

	public final String getSubtitle() {
		return null;
	}

	public final boolean isValid() {
		return valid;
	}

	/**
	 * Sorts by name.
	 */
	public final int compareTo(Object other) {
		return compareByName(other);
	}

	public final String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Longitude.
	 */
	public final int getX() {
		return longitude;
	}

	/**
	 * Latitude.
	 */
	public final int getY() {
		return latitude;
	}

	public final int getLatitude() {
		return latitude;
	}

	public final int getLongitude() {
		return longitude;
	}

	public final ImageRef getSource() {
		return NavigatorScreen.getInstance();
	}
}
