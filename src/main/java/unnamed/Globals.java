package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Objects the screens share: the navigation history and the scroll bar.
 */
public final class Globals {

    /**
     * Eager singleton: it is created with the class, so get() never returns null.
     */
    private static final Globals INSTANCE = new Globals();

    /** The controller's navigation history (see NavigationHistory). */
    public NavigationHistory history;

    private ScrollBar scrollBar;

    private Image scrollImage;

    private Globals() {
    }

    public static Globals get() {
        return INSTANCE;
    }

    /** The scroll bar of the default look, made on first use. */
    public final synchronized ScrollBar getScrollBar() {
        // Created once under the lock; every caller then shares this one bar.
        if (this.scrollBar == null) {
            this.scrollBar = createScrollBar(null);
        }
        return this.scrollBar;
    }

    /** A scroll bar in the colours of the style (the defaults when it is null). */
    public final ScrollBar createScrollBar(ItemStyle style) {
        // Each call makes a new bar, but all bars share the one scroll image.
        return new ScrollBar(getScrollImage(), style);
    }

    /**
     * The three slices a scroll bar draws (up arrow, thumb, down arrow, 16 rows each, 15 wide),
     * drawn once.
     */
    private synchronized Image getScrollImage() {
        if (this.scrollImage == null) {
            // Drawn on a mutable image; the copy made below is the immutable one handed out. Rows
            // 0-15 hold the up arrow, 16-31 the thumb and 32-47 the down arrow.
            Image image = Image.createImage(15, 48);
            Graphics g = image.getGraphics();
            g.setColor(0xEEEEEE);
            g.fillRect(0, 0, 15, 48);
            g.setColor(0x666666);
            g.fillTriangle(7, 4, 2, 11, 12, 11);
            g.fillRoundRect(3, 17, 9, 14, 4, 4);
            g.fillTriangle(7, 43, 2, 36, 12, 36);
            this.scrollImage = Image.createImage(image);
        }
        return this.scrollImage;
    }
}
