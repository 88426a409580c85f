package unnamed;

/**
 * Light obfuscation of request bodies: each byte is XORed with a repeating key, counted from the
 * start of the range. Applying it twice gives the original bytes, so the server undoes it the same
 * way.
 */
public final class XorCipher {
    private static final byte[] KEY = {
        (byte) 0x7C, (byte) 0xC4, (byte) 0x75, (byte) 0xB2, (byte) 0x51, (byte) 0x19, (byte) 0xA3,
        (byte) 0xC7
    };

    private XorCipher() {
    }

    public static void xorBytes(byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            // The key position counts from offset, so data[offset] always takes the first key
            // byte; offset plus length past the array throws.
            data[offset + i] ^= KEY[i % KEY.length];
        }
    }
}
