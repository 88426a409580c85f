/*
 * Reads a map file's header asynchronously in two stages, then answers whether a key may be found
 * in that file. load opens the file and requests the first 19 bytes. Each onSelect callback parses
 * the buffer according to state. State 0 reads an identifying string, version bytes and the total
 * header size; state 1 reads the body with a size check, prefixes, points, dimensions and lookup
 * rules. readNext then either requests the next chunk or, when headerSize is 0 or the file is
 * missing, reports the result to the listener. Once loaded, hasPrefix, matches and the rule
 * lookups use the parsed prefixes and rules.
 */
package unnamed;

/**
 * TileMapReaders load the header and lookup rules of a map file.
 */
public final class TileMapReader implements SelectionListener {

    /**
     * Number of bytes to request next; 0 ends the reading.
     */
    private int headerSize;
    private int totalSize;
    private int expectedSize;
    public short version;
    /**
     * Key first characters that this file holds; null until the body is read.
     */
    private short[] prefixChars;
    private Coordinate[] points;
    public int width;
    public int height;
    public int tileSize;
    public int spawnX;
    public int spawnY;
    private short flag; // on/off flag
    private LookupTable[] rules;
    private byte[] buffer;
    private ResourceFile source;
    private CacheListener listener;
    private boolean loaded;
    private short reserved;
    /**
     * 0 before the first block, 1 after it, 2 once the body is parsed, 404 after any failure.
     */
    private int state = 0;
    /** Number of entries in the file's sorted key index. */
    public int entryCount;

    public TileMapReader() {
        // The first block is always 19 bytes.
        headerSize = 19;
    }

    public final boolean isValid() {
        return state != 404;
    }

    private void readNext() {
        // A positive headerSize requests that many bytes, with this reader as the callback.
        // Otherwise loading ends and counts as loaded only in state 2.
        if(headerSize > 0
                && source.exists()) {
            buffer = new byte[headerSize];
            source.readAt(buffer, headerSize, this);
        } else {
            buffer = null;
            loaded = (state == 2);
            if(!loaded) {
                state = 404;
            }
            listener.onHeaderChecked(this, source);
        }
    }

    public final void load(String name, CacheListener callback) {
        source = new ResourceFile(name, false);
        listener = callback;
        readNext();
    }

    private void readHeader(BitStream input) {
        if(!source.exists()) {
            state = 404;
            headerSize = 0;
            readNext();
            return;
        }
        // A file that does not start with the expected identifying string fails the load.
        if(!input.readString().equals("storkafinger")) {
            state = 404;
            headerSize = 0;
            readNext();
            return;
        }
        int major = input.readUnsignedByte();
        reserved = input.readUnsignedByte();
        reserved = 0;
        totalSize = (int) input.readUnsignedInt();
        // The stored total size becomes the length of the next read.
        headerSize = totalSize;
        state = 1;
        readNext();
    }

    private void readBody(BitStream input) {
        expectedSize = (int) input.readUnsignedInt();
        String name = input.readString();
        // Fails unless the file's actual size equals the size recorded in the body.
        if(source.fileSize() != expectedSize) {
            this.state = 404;
            headerSize = 0;
            readNext();
            return;
        }

        long timestamp = input.readUnsignedInt();
        input.readUnsignedByte();
        this.version = input.readUnsignedByte();
        // The counts are unsigned bytes, so there are at most 255 prefixes and 255 points; the
        // rule count below is a char, up to 65535.
        short prefixCount = input.readUnsignedByte();
        prefixChars = new short[prefixCount];
        for(short p = 0; p < prefixCount; p++) {
            prefixChars[p] = input.readUnsignedByte();
        }

        short pointCount = input.readUnsignedByte();
        points = new Coordinate[pointCount];

        for(short p = 0; p < pointCount; p++) {
            int x = (int) input.readUnsignedInt();
            int y = (int) input.readUnsignedInt();
            points[p] = new Coordinate(x, y);
        }

        this.width = (int) input.readUnsignedInt();
        this.height = (int) input.readUnsignedInt();
        this.tileSize = (int) input.readUnsignedInt();
        this.spawnX = (int) input.readUnsignedInt();
        this.spawnY = (int) input.readUnsignedInt();
        entryCount = (int) input.readUnsignedInt();
        flag = input.readUnsignedByte();
        char ruleCount = input.readChar();
        this.rules = new LookupTable[ruleCount];

        for(int i = 0; i < ruleCount; i++) {
            this.rules[i] = new LookupTable();
            this.rules[i].readFrom(input);
        }

        // State 2 with headerSize 0 makes readNext report success.
        this.state = 2;
        headerSize = 0;
        readNext();
    }

    public final void onSelect(int dataSize) {
        // A size of -1 ends the load and reports it as failed.
        if(dataSize == -1) {
            loaded = false;
            state = 404;
            listener.onHeaderChecked(this, source);
            return;
        }
        // The buffer was filled by the read that readNext just requested; state decides which
        // stage parses it.
        BitStream input = new BitStream(buffer);
        switch(this.state) {
            case 0: {
                readHeader(input);
                break;
            }
            case 1: {
                readBody(input);
                break;
            }
            default: {
                System.out.println("This shouldn't happen.");
            }
        }
    }

    public final boolean hasPrefix(KeyEvent entity) {
        for(int i = 0; i < prefixChars.length; i++) {
            // Only the key's first character is compared against the prefix list.
            if(entity.getKey().charAt(0) == prefixChars[i]) {
                return true;
            }
        }
        return false;
    }

    public final boolean matches(KeyEvent entity) {
        // A known key matches through a rule with a non-negative value; any key can still match by
        // its first character.
        if(ResponseKind.isKnown(entity.getKey())) {
            if(findRuleIndex(entity) >= 0) {
                return true;
            }
        }
        return hasPrefix(entity);
    }

    public final int findRuleIndex(KeyEvent entity) {
        for(int i = 0; i < rules.length; i++) {
            int value;
            // The first rule that gives a non-negative value wins; the result is -1 when none
            // does.
            if((value = rules[i].getValue(entity)) >= 0) {
                return value;
            }
        }
        return -1;
    }

    public final int[] findRuleRange(KeyEvent entity) {
        for(int i = 0; i < rules.length; i++) {
            int[] values;
            // Returns the first non-null range from the rules in order, or null.
            if((values = rules[i].getValues(entity)) != null) {
                return values;
            }
        }
        return null;
    }

    /**
     * A released key may be in this file when it is a tile key with a listed prefix or a known
     * key with a rule.
     */
    public final boolean mayContain(KeyEvent entity) {
        // The rules check keeps the rule and prefix lookups off null arrays while the body has not
        // been read, since isValid is true in states 0 and 1 as well.
        return isValid() && rules != null && matches(entity);
    }

    /** Records of files with the flag set end in a trailer string. */
    public final boolean hasTrailer() {
        return (flag == 1);
    }

}
