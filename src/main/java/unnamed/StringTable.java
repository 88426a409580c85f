/*
 * Holds 780 strings read eagerly with readUTF from stream 6 of the source, so load must run before
 * getString. Higher indices map to offset index - 780 in the inherited reader: index 800 reads
 * offset 20. An offset that isValid rejects yields "undefined".
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StringTable extends ResourceLoader3 {
    private String[] strings;
    private ResourceStore source;

    public StringTable(ResourceStore source) {
        this.source = source;
    }

    public final void load() throws IOException {
        this.strings = new String[780];
        DataInputStream stream = this.source.openStream(6);

        for(int i = 0; i < this.strings.length; ++i) {
            this.strings[i] = stream.readUTF();
        }

    }

    public final String getString(short index) {
        String result;
        if (index < this.strings.length) {
            result = this.strings[index];
        } else {
            int offset = index - 780;
            if (!this.isValid(offset)) {
                result = "undefined";
            } else {
                result = this.readString(offset);
            }
        }

        return result;
    }
}
