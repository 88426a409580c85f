/*
 * Holds a version number and a Rect. It is read either from a BitStream of six unsigned ints or
 * from a DataInputStream, and written to a DataOutputStream in that second layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CacheRecord
{

    public CacheRecord()
    {
        payload = null;
        version = 0;
    }

    /**
     * The first int is skipped. The edges arrive as top, right, bottom, left, but Rect takes them
     * as top, bottom, left, right. The method always returns true.
     */
    public final boolean readFrom(BitStream b)
    {
        b.readUnsignedInt();
        version = (int)b.readUnsignedInt();
        int top = (int)b.readUnsignedInt();
        int right = (int)b.readUnsignedInt();
        int bottom = (int)b.readUnsignedInt();
        int left = (int)b.readUnsignedInt();
        payload = new Rect(top, bottom, left, right);
        return true;
    }

    public final void readFields(DataInputStream input)
        throws IOException
    {
        version = input.readInt();
        payload = new Rect();
        payload.readFrom(input);
    }

    public final void writeFields(DataOutputStream output)
        throws IOException
    {
        output.writeInt(version);
        payload.writeTo(output);
    }

    /**
     * True only when version equals Integer.MAX_VALUE.
     */
    public final boolean isSentinel()
    {
        return version == 0x7fffffff;
    }

    public Rect payload;
    public int version;
}
