package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A top-level search region (a country or state) offered by the server: its id and name.
 */
public final class TopRegion {
    public int regionId;
    public String name;

    public TopRegion() {
    }

    public final void readFrom(DataInput in) throws IOException {
        // The order must match writeTo: an int, then a UTF string.
        regionId = in.readInt();
        name = in.readUTF();
    }

    public final void writeTo(DataOutput out) throws IOException {
        out.writeInt(regionId);
        // A null name is written as "", so readFrom gives back "" and not null.
        out.writeUTF(name != null ? name : "");
    }
}
