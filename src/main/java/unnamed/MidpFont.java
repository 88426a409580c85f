package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text renderer backed by a MIDP font: size() is the line height, indexOf() the text width.
 */
public final class MidpFont implements TextRenderer {

    public final Font font;

    public MidpFont(Font font) {
        this.font = font;
    }

    public final int size() {
        return this.font.getHeight();
    }

    public final int indexOf(String text) {
        return this.font.stringWidth(text);
    }

    public final void drawText(Graphics g, String text, int x, int y, int width, int color) {
        g.setFont(this.font);
        g.setColor(color & 0xFFFFFF);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
