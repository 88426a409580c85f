package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test {
    private static byte[] decode(String text) throws Exception {
        TextBuffer buf = new TextBuffer(4);
        buf.append(text);
        return Base64.decode(buf);
    }

    @Test
    public void encodesAndDecodesEveryPaddingCase() throws Exception {
        assertEquals("TWFu", Base64.encode("Man".getBytes("UTF-8")));
        assertEquals("TWE=", Base64.encode("Ma".getBytes("UTF-8")));
        assertEquals("TQ==", Base64.encode("M".getBytes("UTF-8")));
        byte[] data = new byte[256];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // Lengths 254, 255 and 256 leave 2, 0 and 1 bytes over a multiple of 3, giving one, no and
        // two '=' signs; 256 holds every byte value.
        for (int n = 254; n <= 256; n++) {
            byte[] part = new byte[n];
            System.arraycopy(data, 0, part, 0, n);
            assertArrayEquals(part, decode(Base64.encode(part)));
        }
    }

    @Test
    public void decodeSkipsLineBreaks() throws Exception {
        // Line breaks inside and after the text are skipped.
        assertArrayEquals("Many hands".getBytes("UTF-8"), decode("TWFueSBo\r\nYW5kcw==\n"));
    }
}
