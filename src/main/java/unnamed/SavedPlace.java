/*
 * Holds one saved place, with coordinates, flags, a creation time and an optional title and
 * description, and serialises it to and from data streams. Several PlaceData getters return the
 * same two fields under other names. Equality depends only on the coordinates, so two places at
 * one point compare equal whatever their titles.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SavedPlace implements PlaceData, Persistable {
    public int latitude;
    public int longitude;
    public short flags;
    public long createdAt;
    public String title;
    public String description;

    public SavedPlace() {
    }

    /**
     * Title and description stay null with this constructor.
     */
    public SavedPlace(int latitude, int longitude, short flags, long createdAt) {
        this.createdAt = createdAt;
        this.latitude = latitude;
        this.longitude = longitude;
        this.flags = flags;
    }

    public SavedPlace(String title, String description, int latitude, int longitude, short flags) {
        this.title = title;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.flags = flags;
        // Creation time is taken from the clock here, whereas the other constructor takes it from
        // the caller.
        this.createdAt = System.currentTimeMillis();
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getLatitude() {
        return this.latitude;
    }

    public final int getLongitude() {
        return this.longitude;
    }

    public final String getName() {
        return this.title;
    }

    public final String getPlaceDescription() {
        return this.description;
    }

    /**
     * getCode and getX return longitude, and getPriority and getY return latitude.
     */
    public final int getCode() {
        return this.longitude;
    }

    public final int getPriority() {
        return this.latitude;
    }

    public final int getX() {
        return this.longitude;
    }

    public final int getY() {
        return this.latitude;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Only latitude and longitude are compared; title, description, flags and time are ignored.
     */
    public final boolean equals(Object obj) {
        if (obj instanceof SavedPlace && ((SavedPlace) obj).latitude == this.latitude && ((SavedPlace) obj).longitude == this.longitude) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fields must be read in exactly the order that writeTo writes them: title, description,
     * latitude, longitude, flags, time.
     */
    public final void readFrom(DataInputStream stream) throws IOException {
        this.title = stream.readUTF();
        // Empty strings are read back as null, so a title saved as "" comes back as null.
        if (this.title.length() == 0) {
            this.title = null;
        }
        this.description = stream.readUTF();
        if (this.description.length() == 0) {
            this.description = null;
        }
        this.latitude = stream.readInt();
        this.longitude = stream.readInt();
        this.flags = stream.readShort();
        this.createdAt = stream.readLong();
    }

    /**
     * A null title or description is written as an empty string, since writeUTF needs a string.
     */
    public final void writeTo(DataOutputStream stream) throws IOException {
        if (this.title != null) {
            stream.writeUTF(this.title);
        } else {
            stream.writeUTF("");
        }
        if (this.description != null) {
            stream.writeUTF(this.description);
        } else {
            stream.writeUTF("");
        }
        stream.writeInt(this.latitude);
        stream.writeInt(this.longitude);
        stream.writeShort(this.flags);
        stream.writeLong(this.createdAt);
    }
}
