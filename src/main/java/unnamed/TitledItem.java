package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Abstract base class for widget items with a titled header bar.
 * Renders a gradient header with title text and delegates content
 * rendering to subclasses via {@link #paintContent} and
 * {@link #getContentHeight}.
 */
public abstract class TitledItem extends Widget {
    /** Bold small font used for the title header text. */
    public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /** Default system font, plain style, medium size. */
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /** Default system font, bold style, medium size. */
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    private String title;
    private int gradientStart;
    private int gradientEnd;
    public int textColor;

    /**
     * Creates a new titled item with the given command, title text, and style.
     * The header gradient values and the text color are initialized from
     * {@link ThemeColors}.
     *
     * @param command the activation command
     * @param title   header title text, or null for no title
     * @param style   the item style
     */
    public TitledItem(Command command, String title, ItemStyle style) {
        super(command, style);
        this.gradientStart = ThemeColors.getGradientStart();
        this.gradientEnd = ThemeColors.getGradientEnd();
        this.textColor = ThemeColors.getTextColor();
        this.title = title;
    }

    /** Sets the two values used to draw the header gradient. */
    public final void setGradient(int start, int end) {
        this.gradientStart = start;
        this.gradientEnd = end;
    }

    /** Renders the gradient header, border, and delegates content painting. */
    public final void paintContent(Graphics g, int width, boolean isFocused) {
        // Without a title the header is a 3-pixel strip; with one it takes the full title font
        // height, and getPreferredHeight must use the same rule.
        int headerHeight = 3;
        if (title != null && title.length() > 0) {
            headerHeight = titleFont.getHeight();
        }

        // The 6-pixel side insets and 4-pixel top inset give the 12 subtracted from the width and
        // the 6 added in getPreferredHeight.
        int posX = this.posX + 6;
        int posY = this.posY + 4;
        int adjustedWidth = width - 12;
        int contentHeight = getContentHeight();
        int frameColor = (this.owner.skin != null) ? ((StyleColors) this.owner.skin.colors).color : 0xFFFFFF;
        // Adds 0xCC000000 to the frame color, so a 0xFFFFFF frame gives 0xCCFFFFFF: same RGB with
        // a high alpha byte.
        int borderColor = -872415232 + frameColor;

        // The header is drawn as two halves: a rounded top gradient and a reversed linear gradient
        // below it. With an odd header height the halves leave one pixel row undrawn.
        GraphicsUtils.getInstance().drawRoundedGradient(g, posX, posY, adjustedWidth, headerHeight >> 1, 3, gradientStart, gradientEnd, 7);
        GraphicsUtils.getInstance().drawLinearGradient(g, posX, posY + (headerHeight >> 1), adjustedWidth, headerHeight >> 1, gradientEnd, gradientStart);
        GraphicsUtils.getInstance().drawBorderedBox(g, posX, posY + headerHeight, adjustedWidth - 1, contentHeight, borderColor, gradientStart);
        g.setColor(0x777777);
        GraphicsUtils.drawCornerFrameFlags(g, posX, posY, adjustedWidth, headerHeight + contentHeight, 3, 7);
        g.drawLine(posX, posY + headerHeight + contentHeight, posX + adjustedWidth - 1, posY + headerHeight + contentHeight);

        if (title != null && title.length() > 0) {
            g.setColor(textColor);
            g.setFont(titleFont);
            // Anchor 20 is TOP|LEFT; the title sits 8 pixels in and 1 pixel below the header top.
            g.drawString(title, posX + 8, posY + 1, 20);
        }

        int contentY = posY + headerHeight;
        // Subclasses paint in coordinates relative to the content area's top-left; the translate
        // must be undone afterwards or later painting is shifted.
        g.translate(posX, contentY);
        paintContent(g, adjustedWidth);
        g.translate(-posX, -contentY);
    }

    /** Returns the full available width. */
    public final int getPreferredWidth(int maxWidth) {
        return maxWidth;
    }

    /** Returns the header height plus padding and the content height. */
    public final int getPreferredHeight(int width) {
        int headerHeight = 3;
        if (title != null && title.length() > 0) {
            headerHeight = titleFont.getHeight();
        }
        return headerHeight + 6 + getContentHeight();
    }

    /**
     * Renders the item's content below the title header.
     *
     * @param g     the graphics context
     * @param width   the available content width
     */
    public abstract void paintContent(Graphics g, int width);

    /** Returns the height of the content area below the header. */
    public abstract int getContentHeight();
}
