package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The title and item model of a {@link Container}: a title text with an optional icon painted at
 * the top, and the items below it, laid out in a grid whose column count is style attribute 4,
 * inside a vertical viewport that scrolls to keep the selected item visible.
 */
public class ItemList {

    public String text;

    public Image icon;

    /**
     * Default title font: bold, medium, system face.
     */
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public int left;

    public int top;

    /** Index of the selected item, -1 when none. */
    public int selectedIndex = -1;

    private int width;

    private final Vector items = new Vector();

    private ItemStyle attributes;

    private int viewTop;

    private int viewBottom;

    /**
     * Pixels the content is scrolled up inside the viewport.
     */
    private int scrollY;

    /**
     * Filled by layout(), one entry per item. Items added later have no cell until the next
     * layout, so the loops below check both lengths.
     */
    private int[] cellX = new int[0];

    private int[] cellY = new int[0];

    private int[] cellW = new int[0];

    /**
     * Total height of all rows from the last layout().
     */
    private int contentHeight;

    public ItemList(String text) {
        this(text, null);
    }

    public ItemList(String text, Image icon) {
        this.text = text;
        this.icon = icon;
    }

    public final int getWidth() {
        return width;
    }

    /** Places the title bar at left,top with the given width. */
    public final void setBounds(int left, int top, int width) {
        this.left = left;
        this.top = top;
        this.width = width;
    }

    /** Height of the title bar: the taller of the text line and the icon, plus a margin; 0 if empty. */
    public int measure() {
        if ((text == null || text.length() == 0) && icon == null) {
            return 0;
        }
        int h = font.getHeight();
        if (icon != null && icon.getHeight() > h) {
            h = icon.getHeight();
        }
        // 2 pixels margin above and below. Example: font 16 and icon 20 give 24.
        return h + 4;
    }

    /** Paints the title bar: icon at the left and the text centred. */
    public void paint(Graphics g) {
        int h = measure();
        if (h == 0) {
            return;
        }
        g.setColor(ThemeColors.getHeaderColor());
        g.fillRect(left, top, width, h);
        int x = left + 2;
        if (icon != null) {
            g.drawImage(icon, x, top + 2, Graphics.TOP | Graphics.LEFT);
            // Text starts 2 pixels right of the icon.
            x += icon.getWidth() + 2;
        }
        if (text != null) {
            g.setFont(font);
            g.setColor(ThemeColors.getSelectedTextColor());
            // Centred in the space right of the icon and cut to fit with a 2 pixel margin.
            // Example: left 0, width 100, x 2 gives at most 96 pixels, centred at 51.
            g.drawString(GraphicsUtils.getInstance().ellipsize(text, left + width - x - 2, font),
                    x + (left + width - x) / 2, top + 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final int itemCount() {
        return items.size();
    }

    public final FormItem getItem(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return (FormItem) items.elementAt(index);
    }

    public final int indexOf(FormItem item) {
        return items.indexOf(item);
    }

    /** Appends an item; the first item appended becomes the selection. */
    public void addItem(FormItem item) {
        items.addElement(item);
        // Only the first item appended selects itself; later additions keep the selection.
        if (selectedIndex < 0) {
            setSelected(0);
        }
    }

    /** Removes every item and the selection. */
    public void removeAll() {
        for (int i = 0; i < items.size(); i++) {
            ((FormItem) items.elementAt(i)).focused = false;
        }
        items.removeAllElements();
        selectedIndex = -1;
        scrollY = 0;
    }

    /** Moves the focus to the item at index (clamped; -1 clears it). */
    public final void setSelected(int index) {
        // An index past the end becomes the last item, or -1 when the list is empty.
        if (index >= items.size()) {
            index = items.size() - 1;
        }
        FormItem old = getItem(selectedIndex);
        // The old item loses focus only when the selection really moves, and its own style is
        // applied again.
        if (old != null && selectedIndex != index) {
            old.focused = false;
            old.setStyle(old.getStyle());
        }
        selectedIndex = index;
        FormItem item = getItem(index);
        // An item already focused is left alone, so selecting it twice does not restyle it.
        if (item != null && !item.focused) {
            item.focused = true;
            item.replaceStyle(null);
        }
        ensureVisible();
    }

    public final void setAttributes(ItemStyle style) {
        this.attributes = style;
    }

    /** Sets the vertical range the items are shown in. */
    public final void setViewport(int top, int bottom) {
        this.viewTop = top;
        this.viewBottom = bottom;
        // A new viewport can push the selection out of view, so scroll again.
        ensureVisible();
    }

    public final int getViewTop() {
        return viewTop;
    }

    public final int getViewBottom() {
        return viewBottom;
    }

    public final int getContentHeight() {
        return contentHeight;
    }

    /** Column count from attribute 4 of the style; 1 when absent or not a number. */
    public final int getColumns() {
        int cols = 1;
        if (attributes != null) {
            String val = attributes.get(4);
            if (val != null) {
                try {
                    cols = Integer.parseInt(val);
                } catch (NumberFormatException e) {
                    cols = 1;
                }
            }
        }
        // Zero or negative values become 1, which keeps the division in layout() from dividing by
        // zero.
        return cols < 1 ? 1 : cols;
    }

    /**
     * Lays the items out row by row for the given width: each row is as tall as its tallest item
     * and, with "equal" in attribute 5, every column has the same width.
     */
    public final void layout(int areaWidth) {
        int n = items.size();
        cellX = new int[n];
        cellY = new int[n];
        cellW = new int[n];
        int cols = getColumns();
        // Integer division; leftover pixels stay unused. Example: 100 / 3 = 33, leaving 1 pixel on
        // the right.
        int colW = areaWidth / cols;
        int y = 0;
        // Row r holds items r*cols to r*cols+cols-1. Example: with 3 columns, item 4 is row 1,
        // column 1.
        for (int row = 0; row * cols < n; row++) {
            int rowH = 0;
            for (int c = 0; c < cols && row * cols + c < n; c++) {
                int i = row * cols + c;
                FormItem item = (FormItem) items.elementAt(i);
                // Each item is measured at column width; the tallest item sets the row height.
                int h = item.measure(colW);
                cellX[i] = c * colW;
                cellY[i] = y;
                cellW[i] = colW;
                if (h > rowH) {
                    rowH = h;
                }
            }
            y += rowH;
        }
        contentHeight = y;
        // Cell positions have changed, so scroll again.
        ensureVisible();
    }

    /** Index of the item whose cell holds the point (relative to the viewport), or -1. */
    public final int itemAt(int x, int y) {
        // Turns a viewport y into a content y. Example: viewTop 20, scrollY 50, y 30 gives 60. x
        // is used as given.
        int yy = y - viewTop + scrollY;
        for (int i = 0; i < cellY.length && i < items.size(); i++) {
            FormItem item = (FormItem) items.elementAt(i);
            // The hit area is the item's own outer height, not the row height, so a point under a
            // shorter item in its row hits nothing.
            if (x >= cellX[i] && x < cellX[i] + cellW[i] && yy >= cellY[i]
                    && yy < cellY[i] + item.getOuterHeight()) {
                return i;
            }
        }
        return -1;
    }

    /** Scrolls so that the selected item lies inside the viewport. */
    public final void ensureVisible() {
        int i = selectedIndex;
        int view = viewBottom - viewTop;
        // With no selection, no cell for it yet, or an empty viewport, the scroll position stays
        // as it is.
        if (i < 0 || i >= cellY.length || view <= 0) {
            return;
        }
        int h = ((FormItem) items.elementAt(i)).getOuterHeight();
        // An item above the view is aligned to the top, one below it to the bottom. Example: view
        // 100, cellY 180, height 30 gives scrollY 110.
        if (cellY[i] < scrollY) {
            scrollY = cellY[i];
        } else if (cellY[i] + h > scrollY + view) {
            scrollY = cellY[i] + h - view;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
    }

    /** Paints the items that fall inside the viewport, shifted by x. */
    public final void paintItems(Graphics g, int x) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // clipRect intersects with the current clip, so items stay inside both the caller's clip
        // and the viewport.
        g.clipRect(x, viewTop, clipW, viewBottom - viewTop);
        for (int i = 0; i < cellY.length && i < items.size(); i++) {
            FormItem item = (FormItem) items.elementAt(i);
            int y = viewTop + cellY[i] - scrollY;
            // Only items wholly outside are skipped; partly visible ones are drawn and cut by the
            // clip.
            if (y + item.getOuterHeight() < viewTop || y > viewBottom) {
                continue;
            }
            item.paint(g, x + cellX[i], y, cellW[i]);
        }
        // Restores the caller's clip.
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
