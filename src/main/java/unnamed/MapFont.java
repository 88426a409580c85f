/*
 * Adapts the bitmap font loaded from "/mapfont.bmf" to the TextRenderer interface for drawing and
 * measuring text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapFont implements TextRenderer {
    /**
     * Static fields are shared by all instances; each construction reloads the font and replaces
     * them.
     */
    private static BitmapFont font;
    private static int fontHeight;

    public MapFont() {
        font = BitmapFont.get("/mapfont.bmf");
        fontHeight = font.height;
    }

    public final int getHeight() {
        return fontHeight;
    }

    public final void drawText(Graphics graphics, String text, int x, int y, int width, int anchor) {
        // The width argument is not passed on, so text is neither clipped nor wrapped to it.
        font.drawText(graphics, text, x, y, anchor);
    }

    public final int stringWidth(String text) {
        return font.measure(text);
    }
}
