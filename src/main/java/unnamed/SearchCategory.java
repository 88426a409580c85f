package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A search category of the server, kept in the "searchcategories" record store: its id and name.
 */
public final class SearchCategory extends SessionInfo {
    public SearchCategory() {
        // The id is -1 and there is no name until readFrom fills them.
        super(-1, null, null);
    }

    public final void readFrom(DataInput in) throws IOException {
        id = in.readInt();
        name = in.readUTF();
    }

    public final void writeTo(DataOutput out) throws IOException {
        out.writeInt(id);
        // A null name is stored as empty text and reads back as empty, not null.
        out.writeUTF(name != null ? name : "");
    }
}
