package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message for the user kept in the "usermessages" record store. index is its record id there,
 * set by ByteStore.saveUserMessage and kept with the message.
 */
public final class UserMessage implements Persistable {
    /** Record id of the message in its store. */
    public int index;
    /** The message text. */
    public String text = "";

    public final void readFrom(DataInputStream in) throws IOException {
        // The order must match writeTo: the index as an int, then the text as UTF.
        this.index = in.readInt();
        this.text = in.readUTF();
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(this.index);
        // A null text is written as "", so a read never gives null text.
        out.writeUTF(this.text == null ? "" : this.text);
    }
}
