package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The position-reporting setting kept in the "locator" record store: the reporting mode (0 off).
 * The one current record exists once a mode has been set.
 */
public final class LocatorRecord {
    private static LocatorRecord instance;

    public int mode;

    public LocatorRecord() {
    }

    /**
     * The current record, or null when no mode was ever set.
     */
    public static synchronized LocatorRecord getInstance() {
        return instance;
    }

    /**
     * Creates the record on first use, so getInstance stays null until a mode is set; later calls
     * only change the mode.
     */
    public static synchronized void setVoiceMode(int mode) {
        if (instance == null) {
            instance = new LocatorRecord();
        }
        instance.mode = mode;
    }

    public final void readFrom(DataInput in) throws IOException {
        // One four-byte big-endian int, the same layout writeTo produces.
        mode = in.readInt();
    }

    public final void writeTo(DataOutput out) throws IOException {
        out.writeInt(mode);
    }
}
