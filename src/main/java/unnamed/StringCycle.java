/*
 * Persistable set of strings enumerated as a rotation: each pass yields count strings, beginning
 * at a position taken from the clock and wrapping round the array, so count may exceed the array
 * length. readFrom and writeTo share one layout: mode, count, array length, then each string as
 * UTF.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public final class StringCycle implements Persistable, Enumeration {

    public int mode;

    private int count;

    private String[] strings;

    /**
     * Pass state for the enumeration; transient and left out of writeTo.
     */
    private transient int index;

    private transient int current;

    public StringCycle(final int mode, final int count, final String strings[]) {
        this.mode = mode;
        this.count = count;
        this.strings = strings;
    }

    public StringCycle() {
    }

    public final boolean isModeZero() {
        if (this.mode == 0) {
            return true;
        }
        return false;
    }

    public final boolean isModeOne() {
        if (this.mode == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns this object itself, so there is one pass at a time and a new call restarts it.
     */
    public final Enumeration elements() {
        this.index = 0;
        return this;
    }

    public final boolean hasMoreElements() {
        if (this.index < this.count) {
            return true;
        }
        return false;
    }

    /**
     * With 3 strings and count 5, a start of 2 yields indices 2, 0, 1, 2, 0. The array must be
     * non-empty, as the modulo by its length would throw.
     */
    public final Object nextElement() {
        ++this.index;
        if (this.index == 1) {
            // first element starts at a time-derived offset, then cycles through the array
            this.current = (int) ((System.currentTimeMillis() + 7907L) % (strings.length));
        } else {
            ++this.current;
            this.current %= strings.length;
        }
        return strings[this.current];
    }

    public final void readFrom(final DataInputStream in) throws IOException {
        this.mode = in.readInt();
        this.count = in.readInt();
        this.strings = new String[in.readInt()];
        for (int i = 0; i < strings.length; ++i) {
            this.strings[i] = in.readUTF();
        }
    }

    public final void writeTo(final DataOutputStream out) throws IOException {
        out.writeInt(this.mode);
        out.writeInt(this.count);
        out.writeInt(strings.length);
        for (int i = 0; i < strings.length; ++i) {
            out.writeUTF(this.strings[i]);
        }
    }

}
