package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The plain background of dialogs and loading pages, drawn from the theme colours: a shaded one
 * runs from the header colour at the top to the background colour, a flat one is the background
 * colour only.
 */
public final class SimpleBackgroundImage extends BackgroundImage {

    private final boolean shaded;

    public SimpleBackgroundImage(boolean shaded) {
        this.shaded = shaded;
    }

    public final void paint(Graphics g, int x, int y, int width, int height) {
        if (this.shaded) {
            // The gradient runs over the full height, from the header colour at the top to the
            // background colour.
            GraphicsUtils.getInstance().drawLinearGradient(g, x, y, width, height, ThemeColors.getHeaderColor(), ThemeColors.getBackgroundColor());
        } else {
            // Flat: a single fill with no gradient.
            g.setColor(ThemeColors.getBackgroundColor());
            g.fillRect(x, y, width, height);
        }
    }
}
