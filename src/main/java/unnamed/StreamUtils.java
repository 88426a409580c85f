package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Helpers for the image batch protocol: numbers are sent as variable-length integers (seven bits
 * per byte, low bits first, the top bit set on every byte but the last).
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * The body of a batch request: the number of images, then each image address (baseUrl + url +
     * suffix) as a length-prefixed UTF-8 string.
     */
    public static byte[] buildRequest(String baseUrl, String suffix, String[] urls) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For example, 300 is written as the bytes 0xAC 0x02.
        writeVarInt(out, urls.length);
        for (int i = 0; i < urls.length; i++) {
            StringBuffer address = new StringBuffer();
            // A null base or suffix is left out.
            if (baseUrl != null) {
                address.append(baseUrl);
            }
            address.append(urls[i]);
            if (suffix != null) {
                address.append(suffix);
            }
            byte[] bytes;
            try {
                bytes = address.toString().getBytes("UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                // Falls back to the platform's default encoding.
                bytes = address.toString().getBytes();
            }
            // The length is the byte count, not the character count.
            writeVarInt(out, bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /**
     * Reads one variable-length integer; the stream ending inside it throws EOFException.
     */
    public static int readVarInt(DataInputStream in) throws IOException {
        int value = 0;
        int shift = 0;
        int b;
        do {
            b = in.readUnsignedByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0 && shift < 35);
        return value;
    }

    public static void writeVarInt(ByteArrayOutputStream out, int value) {
        // ">>>" treats value as unsigned, so a negative value always takes five bytes.
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }
}
