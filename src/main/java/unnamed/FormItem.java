package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the items a {@link Container} lays out (labels, images, keyed menu entries). An item is
 * measured by setBounds, which leaves its content size in width/height or
 * contentWidth/contentHeight, and painted by paintContent between a left and a right edge. Its
 * style gives the padding; a focused item is drawn over a highlight box.
 */
public abstract class FormItem {

    /** Told when the item is chosen. */
    public ItemActionListener listener;

    /** Layout flags: bit 1 centred, bit 2 right-aligned (3 = centred on a line of its own). */
    public int layout;

    /** Content size as measured by subclasses that wrap text. */
    public int width;

    public int height;

    /** Content size as measured by subclasses that draw images. */
    public int contentWidth;

    public int contentHeight;

    /** Extra offset of the content from the left padding edge. */
    public int contentX;

    /** Gap between a marker and the content. */
    public int gap = 2;

    /** Gap between an image and its label, side by side and stacked. */
    public int gapX = 2;

    public int gapY = 2;

    /** When set, the content takes the full line. */
    public boolean wrap;

    /** When set, the content is placed by centered/rightAligned instead of at the left edge. */
    public boolean aligned;

    public boolean centered;

    public boolean rightAligned;

    /** When set, the item draws text in its style colour instead of the theme text colour. */
    public boolean useStyleColor;

    /** Extra pixels between wrapped lines. */
    public int lineSpacing;

    public boolean focused;

    /** Set once the item was measured; cleared when its content changes. */
    public boolean dirty;

    /** The container showing the item, or null. */
    public Container parent;

    /** Label the item is known by (may be null). */
    public String id;

    /** Command passed to the listener when the item is chosen. */
    public Command defaultCommand;

    public int mode;

    private ItemStyle style;

    private int outerHeight;

    private int paddingLeft = 2;

    private int paddingRight = 2;

    private int paddingTop = 2;

    private int paddingBottom = 2;

    public FormItem(String id, int layout, int mode, ItemStyle style) {
        this.id = id;
        this.layout = layout;
        this.mode = mode;
        if (style != null) {
            applyStyle(style);
        }
    }

    /** Measures the content against the given room; sets width/height or contentWidth/Height. */
    public abstract void setBounds(int availableWidth, int availableHeight);

    /** Paints the content at x,y between the left and right edges. */
    public abstract void paintContent(int x, int y, int left, int right, Graphics g);

    /** Marks the item for a new measure and asks its container to lay out again. */
    public void invalidate() {
        // Clearing dirty marks the item for a new measure before the container lays out again.
        dirty = false;
        if (parent != null) {
            parent.invalidate();
        }
    }

    /** Takes the padding and colours of the style. */
    public void applyStyle(ItemStyle style) {
        this.style = style;
        if (style != null) {
            paddingLeft = style.paddingLeft;
            paddingRight = style.paddingRight;
            paddingTop = style.paddingTop;
            paddingBottom = style.paddingBottom;
        }
        // Bit 1 wins over bit 2: layout 3 centres and does not right-align.
        centered = (layout & 1) != 0;
        rightAligned = !centered && (layout & 2) != 0;
        aligned = centered || rightAligned;
        // A new style may change the padding, so the item must be measured again.
        dirty = false;
    }

    /** Applies a new style and returns the one it replaces. */
    public ItemStyle replaceStyle(ItemStyle newStyle) {
        ItemStyle old = this.style;
        // A null style keeps the current one; the current style is still returned.
        if (newStyle != null) {
            applyStyle(newStyle);
        }
        return old;
    }

    /** Applies the style (e.g. when focus leaves the item). */
    public void setStyle(ItemStyle newStyle) {
        if (newStyle != null) {
            applyStyle(newStyle);
        }
    }

    public final ItemStyle getStyle() {
        return style;
    }

    public final void setDefaultCommand(Command command) {
        this.defaultCommand = command;
    }

    /**
     * Measures the item for the given width and returns its outer height (content plus padding).
     */
    public final int measure(int availableWidth) {
        // Both size pairs are reset, since a subclass sets only one of them and would otherwise
        // leave stale values in the other.
        width = 0;
        height = 0;
        contentWidth = 0;
        contentHeight = 0;
        contentX = 0;
        // E.g. 100 pixels with padding 2 and 2 gives 96. Narrow room is clamped to 1 so setBounds
        // never gets zero or less.
        int inner = availableWidth - paddingLeft - paddingRight;
        if (inner < 1) {
            inner = 1;
        }
        // The height is effectively unbounded; half of MAX_VALUE leaves room to add to it without
        // int overflow.
        setBounds(inner, Integer.MAX_VALUE / 2);
        // Takes whichever pair the subclass filled.
        int h = Math.max(height, contentHeight);
        // E.g. content 14 with padding 2 and 2 gives 18.
        outerHeight = h + paddingTop + paddingBottom;
        dirty = true;
        return outerHeight;
    }

    public final int getOuterHeight() {
        return outerHeight;
    }

    /**
     * Paints the item in the cell x,y,w (height from the last measure); the focused item gets the
     * theme's focus box first.
     */
    public void paint(Graphics g, int x, int y, int w) {
        if (focused) {
            g.setColor(ThemeColors.getFocusColor());
            // The box uses the height from the last measure, so a stale measure gives a wrong box.
            g.fillRect(x, y, w, outerHeight);
            g.setColor(ThemeColors.getBorderColor());
            // One pixel less in each direction keeps the border inside the cell.
            g.drawRect(x, y, w - 1, outerHeight - 1);
        }
        int left = x + paddingLeft;
        int right = x + w - paddingRight;
        // Items align themselves between the two edges (centered/rightAligned).
        g.setColor(ThemeColors.getTextColor());
        paintContent(left, y + paddingTop, left, right, g);
    }
}
