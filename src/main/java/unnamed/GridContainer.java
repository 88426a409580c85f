/*
 * Shows list items as a grid whose column count starts from attribute 4, adapts to the item count
 * and the shape of the content area, and is then written back to the list's attributes. Painting
 * can also centre the rows vertically when they are shorter than the viewport.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GridContainer extends Container {
    public IntPairPredicate overlay;
    public boolean centerVertically;
    private int columns;
    private int lastItemCount;
    /** The attribute's column count, read once: updateColumns writes its adjusted count there. */
    private int configuredColumns;

    public GridContainer(ItemList model) {
        this(model, null);
    }

    public GridContainer(ItemList model, ItemStyle style) {
        super(model, style);
        centerVertically = false;
        GraphicsUtils utils = GraphicsUtils.getInstance();
        setSize(utils.width, utils.height);
    }

    /**
     * Recomputes the columns on every resize, then re-applies the current selection under the new
     * layout before laying the items out.
     */
    public void setSize(int w, int h) {
        super.setSize(w, h);
        updateColumns(true);
        int idx = list.selectedIndex;
        if (idx >= 0) {
            list.setSelected(idx);
        }
        layoutItems();
    }

    /**
     * Runs when the item count changed or force is set. Unless one column is configured, a wide
     * area gets max(columns, rows) and a tall one gets min; for example, 2 columns and 8 items
     * give 4 rows, so 4 columns when wide and 2 when tall.
     */
    private void updateColumns(boolean force) {
        int count = list.itemCount();
        if (lastItemCount != count || force) {
            if (configuredColumns == 0) {
                configuredColumns = readColumnCount();
            }
            columns = configuredColumns;
            int rows = count / columns + (count % columns > 0 ? 1 : 0);
            if (columns != 1) {
                int cw = getContentWidth();
                int ch = getContentHeight();
                int c = Math.min(columns, rows);
                if (cw >= ch) {
                    c = Math.max(columns, rows);
                }
                columns = c;
            }
            if (attributes != null && columns > 0) {
                attributes.put(4, new Integer(columns));
                attributes.put(5, "equal");
                list.setAttributes(attributes);
            }
        }
        lastItemCount = count;
    }

    /**
     * Defaults to 1 when there are no attributes, no value, or no valid number.
     */
    private int readColumnCount() {
        int cols = 1;
        if (attributes != null) {
            String val = attributes.get(4);
            if (val != null && val.length() > 0) {
                try {
                    cols = Integer.parseInt(val);
                } catch (NumberFormatException e) {
                }
            }
        }
        return cols;
    }

    /**
     * The overlay sees pointer events first; when it returns true the container does not handle
     * them.
     */
    public boolean handlePointer(int mode, int px) {
        if (overlay != null && overlay.test(mode, px)) {
            return true;
        }
        return super.handlePointer(mode, px);
    }

    public void paint(Graphics g) {
        updateColumns(false);
        int yOffset = 0;
        int count = list.itemCount();
        // Centring uses the row count times one item height, measured with style 1 when the first
        // of several items is selected. Example: a viewport 300 high and rows 200 high give an
        // offset of 50.
        if (centerVertically && count > 0) {
            if (columns <= 0) {
                columns = readColumnCount();
            }
            int rows = count / columns + (count % columns > 0 ? 1 : 0);
            int idx = getSelectedIndex();
            boolean special = idx == 0 && count >= 2;
            ItemStyle style = styleFor(special ? 1 : 0);
            int totalH = rows * style.measure(getContentWidth(), getContentWidth());
            int vh = getViewportHeight();
            if (totalH > 0 && vh > totalH) {
                yOffset = (vh - totalH) / 2;
            }
        }
        // The translation is undone after painting so the caller's graphics origin is left
        // unchanged.
        g.translate(0, yOffset);
        super.paint(g);
        g.translate(0, -yOffset);
    }
}
