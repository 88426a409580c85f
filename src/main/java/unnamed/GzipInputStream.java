package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a GZIP stream (RFC 1952) and inflates its DEFLATE data (RFC 1951) on the fly, since CLDC
 * has no java.util.zip. Stored, fixed-Huffman and dynamic-Huffman blocks are decoded through a
 * 32 KB window; the stream ends after the first member's trailer.
 */
public final class GzipInputStream extends InputStream {
    private static final int[] LENGTH_BASE = {
        3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115,
        131, 163, 195, 227, 258
    };
    private static final int[] LENGTH_EXTRA = {
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0
    };
    private static final int[] DIST_BASE = {
        1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537,
        2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577
    };
    private static final int[] DIST_EXTRA = {
        0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12,
        13, 13
    };
    /** Order in which the code length code lengths are sent. */
    private static final int[] CLEN_ORDER = {
        16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15
    };
    /**
     * The window is 32 KB, the largest DEFLATE distance. Positions wrap with this mask.
     */
    private static final int WINDOW_MASK = 0x7FFF;

    private final InputStream in;
    private int bitBuffer;
    private int bitCount;
    private final byte[] window = new byte[WINDOW_MASK + 1];
    private int windowPos;
    private boolean headerRead;
    private boolean lastBlock;
    /** -1 between blocks, otherwise the type of the block being read (0 stored, 1 fixed, 2 dynamic). */
    private int blockType = -1;
    private int storedLeft;
    private int copyLength;
    private int copyDistance;
    private boolean finished;
    /** Huffman tables of the current block: counts per code length, then symbols in code order. */
    private final short[] litCount = new short[16];
    private final short[] litSymbol = new short[288];
    private final short[] distCount = new short[16];
    private final short[] distSymbol = new short[30];

    public GzipInputStream(InputStream in) {
        this.in = in;
    }

    public final int read() throws IOException {
        if (this.finished) {
            return -1;
        }
        if (!this.headerRead) {
            readHeader();
            this.headerRead = true;
        }
        while (true) {
            // A pending back-reference is drained first, one byte per call. Copied bytes pass
            // through put, so an overlapping copy works: distance 1 with length 4 repeats the last
            // byte four times. The index wraps: windowPos 5 with distance 10 gives (5-10)&0x7FFF =
            // 32763.
            if (this.copyLength > 0) {
                this.copyLength--;
                return put(this.window[(this.windowPos - this.copyDistance) & WINDOW_MASK]);
            }
            if (this.blockType == 0) {
                if (this.storedLeft > 0) {
                    this.storedLeft--;
                    return put(rawByte());
                }
                this.blockType = -1;
            } else if (this.blockType > 0) {
                int symbol = decode(this.litCount, this.litSymbol);
                if (symbol < 256) {
                    return put(symbol);
                }
                if (symbol == 256) {
                    this.blockType = -1;
                } else {
                    // Symbols 257-285 map to lengths 3-258. 286 and 287 exist only in the fixed
                    // table and are rejected here.
                    symbol -= 257;
                    if (symbol >= 29) {
                        throw new IOException("Bad length code");
                    }
                    this.copyLength = LENGTH_BASE[symbol] + bits(LENGTH_EXTRA[symbol]);
                    int dist = decode(this.distCount, this.distSymbol);
                    if (dist >= 30) {
                        throw new IOException("Bad distance code");
                    }
                    this.copyDistance = DIST_BASE[dist] + bits(DIST_EXTRA[dist]);
                }
            } else if (this.lastBlock) {
                // Only the first member is read; any bytes after its trailer are left in the
                // stream.
                readTrailer();
                this.finished = true;
                return -1;
            } else {
                startBlock();
            }
        }
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int n = 0;
        while (n < len) {
            int c = read();
            if (c < 0) {
                break;
            }
            b[off + n++] = (byte) c;
        }
        // Returns -1 only when no byte was read, so at the end a short count comes before the -1.
        return n == 0 ? -1 : n;
    }

    public final void close() throws IOException {
        this.in.close();
    }

    private int put(int value) {
        this.window[this.windowPos] = (byte) value;
        // Every output byte enters the window, literal or copied, so later distances can reach it.
        this.windowPos = (this.windowPos + 1) & WINDOW_MASK;
        return value & 0xFF;
    }

    private void readHeader() throws IOException {
        // RFC 1952 order: magic bytes, method 8 (deflate), flags, then the optional parts in the
        // order their flags are checked below.
        if (rawByte() != 0x1F || rawByte() != 0x8B) {
            throw new IOException("Not in GZIP format");
        }
        if (rawByte() != 8) {
            throw new IOException("Unsupported compression method");
        }
        int flags = rawByte();
        // modification time (4), extra flags, operating system
        for (int i = 0; i < 6; i++) {
            rawByte();
        }
        // FEXTRA: a little-endian length, then that many bytes.
        if ((flags & 4) != 0) {
            int extra = rawByte() | (rawByte() << 8);
            for (int i = 0; i < extra; i++) {
                rawByte();
            }
        }
        // FNAME (8) and FCOMMENT (16) are zero-terminated strings.
        if ((flags & 8) != 0) {
            while (rawByte() != 0) {
            }
        }
        if ((flags & 16) != 0) {
            while (rawByte() != 0) {
            }
        }
        // FHCRC: a two-byte header checksum, skipped.
        if ((flags & 2) != 0) {
            rawByte();
            rawByte();
        }
    }

    /**
     * Skips the CRC-32 and size that end a member.
     */
    private void readTrailer() throws IOException {
        // bits() leaves fewer than 8 bits buffered after each call, so dropping them only skips to
        // the next byte boundary.
        this.bitBuffer = 0;
        this.bitCount = 0;
        for (int i = 0; i < 8; i++) {
            rawByte();
        }
    }

    private void startBlock() throws IOException {
        this.lastBlock = bits(1) == 1;
        int type = bits(2);
        if (type == 0) {
            // Stored data starts on a byte boundary.
            this.bitBuffer = 0;
            this.bitCount = 0;
            int len = rawByte() | (rawByte() << 8);
            int nlen = rawByte() | (rawByte() << 8);
            // NLEN is the one's complement of LEN: LEN 5 must come with NLEN 0xFFFA.
            if (len != (~nlen & 0xFFFF)) {
                throw new IOException("Bad stored block length");
            }
            this.storedLeft = len;
        } else if (type == 1) {
            short[] lengths = new short[288 + 30];
            for (int i = 0; i < 288; i++) {
                // Fixed code lengths: symbols 0-143 take 8 bits, 144-255 take 9, 256-279 take 7
                // and 280-287 take 8. All 30 distances take 5.
                lengths[i] = (short) (i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
            }
            for (int i = 0; i < 30; i++) {
                lengths[288 + i] = 5;
            }
            build(lengths, 0, 288, this.litCount, this.litSymbol);
            build(lengths, 288, 30, this.distCount, this.distSymbol);
        } else if (type == 2) {
            readDynamicTables();
        } else {
            throw new IOException("Bad block type");
        }
        this.blockType = type;
    }

    private void readDynamicTables() throws IOException {
        // Sent ranges are HLIT 257-288 and HDIST 1-32, but only up to 286 and 30 are valid. HCLEN
        // gives 4-19 code length codes; the rest stay 0.
        int nlen = bits(5) + 257;
        int ndist = bits(5) + 1;
        int ncode = bits(4) + 4;
        if (nlen > 286 || ndist > 30) {
            throw new IOException("Bad table counts");
        }
        short[] lengths = new short[19];
        for (int i = 0; i < ncode; i++) {
            lengths[CLEN_ORDER[i]] = (short) bits(3);
        }
        short[] clenCount = new short[16];
        short[] clenSymbol = new short[19];
        build(lengths, 0, 19, clenCount, clenSymbol);

        lengths = new short[nlen + ndist];
        int index = 0;
        while (index < nlen + ndist) {
            int symbol = decode(clenCount, clenSymbol);
            if (symbol < 16) {
                lengths[index++] = (short) symbol;
                continue;
            }
            int value = 0;
            int repeat;
            // 16 repeats the previous length 3-6 times. 17 and 18 write zeros, 3-10 and 11-138
            // times.
            if (symbol == 16) {
                if (index == 0) {
                    throw new IOException("Repeat without length");
                }
                value = lengths[index - 1];
                repeat = 3 + bits(2);
            } else if (symbol == 17) {
                repeat = 3 + bits(3);
            } else {
                repeat = 11 + bits(7);
            }
            // A run may cross from literal lengths into distance lengths, but not past the end.
            if (index + repeat > nlen + ndist) {
                throw new IOException("Too many lengths");
            }
            while (repeat-- > 0) {
                lengths[index++] = (short) value;
            }
        }
        build(lengths, 0, nlen, this.litCount, this.litSymbol);
        build(lengths, nlen, ndist, this.distCount, this.distSymbol);
    }

    /**
     * Builds a canonical Huffman table from n code lengths starting at offset.
     */
    private static void build(short[] lengths, int offset, int n, short[] count, short[] symbol) {
        // Counts are reset because the same tables are reused for every block.
        for (int len = 0; len < 16; len++) {
            count[len] = 0;
        }
        for (int i = 0; i < n; i++) {
            count[lengths[offset + i]]++;
        }
        int[] firstIndex = new int[16];
        int sum = 0;
        for (int len = 1; len < 16; len++) {
            firstIndex[len] = sum;
            sum += count[len];
        }
        // Filling slots by length, then by symbol, gives canonical order: lengths {2,1,3,3} put
        // the symbols in the order 1,0,2,3.
        for (int i = 0; i < n; i++) {
            int len = lengths[offset + i];
            if (len != 0) {
                symbol[firstIndex[len]++] = (short) i;
            }
        }
        // Length 0 marks an unused symbol. Clearing its count keeps those symbols out of decoding.
        count[0] = 0;
    }

    private int decode(short[] count, short[] symbol) throws IOException {
        int code = 0;
        int first = 0;
        int index = 0;
        // Huffman codes are read one bit at a time, most significant bit first, even though bits()
        // packs LSB first. When code - first < count, the code has this length.
        for (int len = 1; len < 16; len++) {
            code |= bits(1);
            int c = count[len];
            if (code - c < first) {
                return symbol[index + (code - first)];
            }
            index += c;
            first += c;
            first <<= 1;
            code <<= 1;
        }
        // No code is longer than 15 bits, so reaching here means the data is corrupt.
        throw new IOException("Bad Huffman code");
    }

    private int bits(int n) throws IOException {
        while (this.bitCount < n) {
            int b = this.in.read();
            if (b < 0) {
                throw new EOFException();
            }
            // Bytes fill from the low end. bitCount stays below n+8, so the shift fits in an int
            // even for 13 extra bits.
            this.bitBuffer |= b << this.bitCount;
            this.bitCount += 8;
        }
        int value = this.bitBuffer & ((1 << n) - 1);
        this.bitBuffer >>>= n;
        this.bitCount -= n;
        return value;
    }

    private int rawByte() throws IOException {
        int b = this.in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }
}
