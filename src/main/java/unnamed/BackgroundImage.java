package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Painter of a background: fills the given area of a screen, a dialog or a list.
 */
public abstract class BackgroundImage {

    /**
     * Paints only within x, y, width, height; the caller chooses the area.
     */
    public abstract void paint(Graphics g, int x, int y, int width, int height);
}
