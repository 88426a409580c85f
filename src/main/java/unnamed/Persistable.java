package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that writes its state to a data stream and reads it back, so a storage backend can
 * keep it in a record store or a file.
 */
public interface Persistable {

    /**
     * Replaces this object's state with the one read from the stream.
     */
    public void readFrom(DataInputStream in) throws IOException;

    /**
     * Writes this object's state so that readFrom can restore it.
     */
    public void writeTo(DataOutputStream out) throws IOException;
}
