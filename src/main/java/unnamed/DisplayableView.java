package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A message that is drawn over the canvas (the current "scene"): it knows its height and paints
 * itself into a strip of the given width.
 */
public abstract class DisplayableView extends Message {

    public DisplayableView(int type, int timeoutSeconds, String text) {
        // A view drawn over the canvas always passes null as the second Message argument.
        super(type, null, timeoutSeconds, text);
    }

    public abstract int getHeight();

    /**
     * Paints the view with its top-left corner at (x, y), width pixels wide.
     */
    public abstract void paint(Graphics g, int x, int y, int width);
}
