package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Custom bitmap font - loads character glyphs from an image and handles color tinting
public final class BitmapFont {

    private static Hashtable fontCache = new Hashtable();

    private String resourcePath;
    private Image glyphImage;
    private byte[] glyphWidths;
    private short[] glyphOffsets;
    private String glyphChars;
    public int height;
    private int[] pixelBuffer;
    private int lastTint = -1;

    private BitmapFont(String path) {
        resourcePath = path;
        load();
    }

    private void load(){
        if (glyphImage == null) {
            InputStream stream = null;
            try {
                stream = getClass().getResourceAsStream(resourcePath);
                if (stream != null) {
                    DataInputStream input = new DataInputStream(stream);

                    // leading flag, not used
                    input.readBoolean();
                    String chars = input.readUTF();
                    this.glyphChars = chars;

                    int count = chars.length();
                    this.glyphWidths = new byte[count];
                    this.glyphOffsets = new short[count];

                    // Each glyph's offset is the sum of earlier widths: widths 3, 5, 4 give
                    // offsets 0, 3, 8.
                    short x = 0;
                    int i = 0;
                    int w;
                    for (; i < count; i++) {
                        // readByte is signed, so widths above 127 would read as negative.
                        w = input.readByte();
                        this.glyphWidths[i] = (byte) w;
                        this.glyphOffsets[i] = x;
                        x = (short) (x + w);
                    }

                    // The glyph image comes from the same stream, right after the width table.
                    glyphImage = Image.createImage(stream);
                    // The glyphs are first tinted to white so later tints start from a known
                    // colour.
                    glyphImage = tint(glyphImage, 16777215);
                    height = glyphImage.getHeight();
                    // The path is cleared only after a successful load.
                    resourcePath = null;
                }
            } catch (IOException e) {
            } finally {
                try {
                    // When the resource is missing, stream is null and there is nothing to close.
                    if (stream != null) stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // Get or create a cached instance of this font from a resource path
    public static BitmapFont get(String bitmapfont) {
        BitmapFont fontObj;

        // One instance is kept per path; a font whose load failed is still cached.
        fontObj = (BitmapFont) fontCache.get(bitmapfont);
        if (fontObj == null) {
            fontObj = new BitmapFont(bitmapfont);
            fontCache.put(bitmapfont, fontObj);
        }
        return fontObj;
    }

    // Measure total width of a string by looking up character widths in the font
    public final int measure(String s) {
        int width = 0;
        int chindex = 0;
        for (; chindex < s.length(); chindex++) {
            int gpos = glyphChars.indexOf(s.charAt(chindex));
            if (gpos != -1) {
                width += glyphWidths[gpos];
            }
        }
        return width;
    }

    // Draw text using sprite regions, handling alignment flags
    public final void drawText(Graphics g, String s, int x, int y, int flags) {
        // drawRegion has no BASELINE anchor; use BOTTOM instead
        if (0 != (flags & Graphics.BASELINE)) {
            // Anchor 64 is BASELINE and 32 is BOTTOM in Graphics.
            flags ^= Graphics.BASELINE;
            flags |= Graphics.BOTTOM;
        }

        glyphImage = tint(glyphImage, g.getColor());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt((flags & Graphics.RIGHT) == Graphics.RIGHT ? s.length() - 1 - i : i);
            int glyph = glyphChars.indexOf(ch);
            if (glyph != -1) {
                short srcX = glyphOffsets[glyph];
                byte w = glyphWidths[glyph];

                // Draw the character glyph region from the image
                g.drawRegion(glyphImage, srcX, 0, w, glyphImage.getHeight(), 0, x, y, flags);

                // With RIGHT (8) the pen moves left, so the glyphs are taken from the string's
                // end.
                if ((flags & Graphics.RIGHT) == Graphics.RIGHT) {
                    x -= w;
                } else {
                    x += w;
                }
            }
        }
    }

    // Tint the glyph image to a new color, reusing pixel buffer for efficiency
    private synchronized Image tint(Image tintImage, int colour) {
        // Drawing repeatedly in the same colour skips the whole pixel pass.
        if (lastTint == colour) return tintImage;

        int i = tintImage.getWidth() * tintImage.getHeight();
        if (pixelBuffer == null || pixelBuffer.length < i) {
            pixelBuffer = new int[i];
        }

        tintImage.getRGB(pixelBuffer, 0, tintImage.getWidth(), 0, 0, tintImage.getWidth(), tintImage.getHeight());

        // Recolor all pixels, preserving alpha channel
        tintPixels(pixelBuffer, colour);

        lastTint = colour;

        if (!tintImage.isMutable()) {
            // An immutable source gives a new image, which drawText stores back into glyphImage.
            return Image.createRGBImage(pixelBuffer, tintImage.getWidth(), tintImage.getHeight(), true);
        }
        tintImage.getGraphics().drawRGB(pixelBuffer, 0, tintImage.getWidth(), 0, 0, tintImage.getWidth(), tintImage.getHeight(), true);
        return tintImage;
    }

    // Recolor pixels by replacing RGB channels while preserving alpha
    private static void tintPixels(int[] pixels, int color) {
        for (int i = 0; i < pixels.length; i++) {
            // The colour is added, not masked, so a value with alpha bits set would carry into the
            // alpha byte.
            pixels[i] = (pixels[i] & 0xFF000000) + color;
        }
    }
}
