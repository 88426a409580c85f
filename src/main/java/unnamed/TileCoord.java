/*
 * Holds an integer tile position and writes it to, or reads it from, a data stream as two ints, x
 * then y.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TileCoord {
    public int tileX;
    public int tileY;

    public TileCoord() {
    }

    public TileCoord(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
    }

    /**
     * The reading order has to match writeTo exactly, since the stream carries no field markers.
     */
    public final void readFrom(DataInputStream stream) throws IOException {
        this.tileX = stream.readInt();
        this.tileY = stream.readInt();
    }

    public final void writeTo(DataOutputStream stream) throws IOException {
        stream.writeInt(this.tileX);
        stream.writeInt(this.tileY);
    }
}
