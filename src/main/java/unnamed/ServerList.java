package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The list of server groups the client talks to, each group a StringCycle of "host:port" entries
 * tried in turn. It is kept in the record store by ByteStore. A fresh list is taken from the
 * system property "servers" (';'-separated groups of ','-separated host:port entries); without
 * it the list is empty until one is stored. No address is built in.
 */
public final class ServerList implements Persistable {
    /** Name of the system property that gives the first server list. */
    public static final String PROPERTY = "servers";

    /** The server groups, in the order they are tried. */
    public StringCycle[] groups;

    public ServerList() {
        this.groups = parse(System.getProperty(PROPERTY));
    }

    /** Groups of a "host:port,host:port;host:port" text; none for null or empty text. */
    private static StringCycle[] parse(String text) {
        if (text == null || text.length() == 0) {
            return new StringCycle[0];
        }
        Vector groups = new Vector();
        int start = 0;
        // "<=" makes the loop read the part after the last ';' too. Empty groups, as in ";;", are
        // dropped. For example, "a:1,b:2;c:3" gives groups [a:1, b:2] and [c:3].
        while (start <= text.length()) {
            int end = text.indexOf(';', start);
            if (end < 0) {
                end = text.length();
            }
            String[] servers = split(text.substring(start, end).trim());
            if (servers.length > 0) {
                groups.addElement(new StringCycle(0, servers.length, servers));
            }
            start = end + 1;
        }
        StringCycle[] result = new StringCycle[groups.size()];
        groups.copyInto(result);
        return result;
    }

    private static String[] split(String group) {
        Vector parts = new Vector();
        int start = 0;
        // The same splitting by ','; blank entries are dropped after trimming.
        while (start <= group.length()) {
            int end = group.indexOf(',', start);
            if (end < 0) {
                end = group.length();
            }
            String part = group.substring(start, end).trim();
            if (part.length() > 0) {
                parts.addElement(part);
            }
            start = end + 1;
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public final void readFrom(DataInputStream in) throws IOException {
        int count = in.readInt();
        StringCycle[] read = new StringCycle[count];
        for (int i = 0; i < count; i++) {
            read[i] = new StringCycle();
            read[i].readFrom(in);
        }
        // groups is replaced only once every group has been read.
        this.groups = read;
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(this.groups.length);
        for (int i = 0; i < this.groups.length; i++) {
            this.groups[i].writeTo(out);
        }
    }

    /**
     * The error code as shown to the user: " (type.code)", type the high 16 bits and code the
     * signed low 16 bits, e.g. 0x30000 | 5 gives " (3.5)".
     */
    public static String formatErrorCode(int errorCode) {
        // ">>>" keeps type unsigned, and the cast to short makes code signed. For example, 0x2FFFF
        // gives " (2.-1)".
        int type = errorCode >>> 16;
        short code = (short) (errorCode & 0xFFFF);
        return new StringBuffer(" (").append(type).append('.').append(code).append(')')
                .toString();
    }
}
