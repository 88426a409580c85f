/*
 * Holds one header record read from a bit stream. load reads a length-prefixed block into the
 * public fields and skips any trailing bytes it does not read, and isActive reduces the fields to
 * one boolean.
 */
package unnamed;

public final class ItemHeader {
    public int sortOrder = Integer.MAX_VALUE;
    public String label;
    public int flags = 0;
    public boolean visible = true;
    public boolean enabled = true;
    public boolean hasStates = false;
    public boolean onState = false;
    public boolean offState = false;
    public boolean useOnState = true;

    public final boolean isActive() {
        if (this.hasStates) {
            // When states are present, useOnState picks which stored state counts; otherwise the
            // visible flag decides.
            return this.useOnState ? this.onState : this.offState;
        } else {
            return this.visible;
        }
    }

    public final void load(BitStream stream) {
        stream.alignToByte();
        int size = (int) stream.readUnsignedInt();
        this.sortOrder = (int) stream.readUnsignedInt();
        this.label = stream.readString();
        // consumed counts bytes after the size field. It is 4 for sortOrder plus the label length
        // and one more byte, e.g. 9 for label "abcd"; then 4 for flags and 2 for the 13 single
        // bits and the 8-bit field, padded to whole bytes.
        int consumed = 4 + (this.label.length() + 1);
        this.flags = (int) stream.readUnsignedInt();
        consumed += 4;
        stream.readBit();
        stream.readBit();
        stream.readBits(8);
        stream.readBit();
        this.visible = stream.readBit() == 1;
        this.enabled = stream.readBit() == 1;
        stream.alignToByte();
        consumed += 2;
        // A block too short for the state byte gets all three state flags false, so isActive then
        // falls back to visible.
        if (size - consumed >= 1) {
            this.hasStates = stream.readBit() == 1;
            this.onState = stream.readBit() == 1;
            this.offState = stream.readBit() == 1;
            stream.alignToByte();
            ++consumed;
        } else {
            this.hasStates = false;
            this.onState = false;
            this.offState = false;
        }

        // skip whatever is left of the block
        stream.skipBytes(size - consumed);
    }
}
