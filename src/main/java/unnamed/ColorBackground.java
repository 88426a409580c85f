package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Background of one colour.
 */
public final class ColorBackground extends BackgroundImage {

    public int color;

    public ColorBackground(int color) {
        this.color = color;
    }

    public final void paint(Graphics g, int x, int y, int width, int height) {
        // MIDP setColor uses only the low 24 bits, so an alpha byte in color has no effect.
        g.setColor(this.color);
        g.fillRect(x, y, width, height);
    }
}
