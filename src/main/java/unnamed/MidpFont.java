package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text renderer backed by a MIDP font: getHeight() is the line height, stringWidth() the text width.
 */
public final class MidpFont implements TextRenderer {

    /**
     * The wrapped MIDP font, also used directly by callers.
     */
    public final Font font;

    public MidpFont(Font font) {
        this.font = font;
    }

    public final int getHeight() {
        return this.font.getHeight();
    }

    public final int stringWidth(String text) {
        return this.font.stringWidth(text);
    }

    public final void drawText(Graphics g, String text, int x, int y, int width, int color) {
        g.setFont(this.font);
        // The mask drops the alpha byte, because setColor takes 0xRRGGBB; 0xFF336699 becomes
        // 0x336699.
        g.setColor(color & 0xFFFFFF);
        // Anchored top-left, so y is the top of the text, not its baseline.
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
