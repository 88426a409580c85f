/*
 * Draws an action button inside a black cornered frame and a two-colour gradient frame, both
 * widened by a border on each side, then lets the button paint its own content in white on top.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class BorderedItem extends ActionButton {
    /**
     * Computed once at class load as one twentieth of the GraphicsUtils width, with integer
     * division, e.g. 12 for a width of 240.
     */
    private static final int borderWidth = GraphicsUtils.getInstance().width / 20;

    public BorderedItem(Command command, String text, ItemStyle style) {
        super(command, null, null, text, style);
        this.mode = 1;
        this.disabled = false;
        super.setVisible(true);
    }

    public final void paint(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0);
        // The black outer frame comes first, then the gradient frame inset by one pixel on every
        // side.
        GraphicsUtils.getInstance().drawCornerFrame(graphics, x - borderWidth, y, width + 2 * borderWidth, height, 3);
        int highlight = ThemeColors.getHighlightColor();
        int shadow = ThemeColors.getShadowColor();
        GraphicsUtils.getInstance().drawGradientFrame(graphics, x - borderWidth + 1, y + 1, width + 2 * borderWidth - 2, height - 2, 2, highlight, shadow);
        graphics.setColor(16777215);
        super.paint(graphics, x, y, width, height);
    }
}
