/*
 * Lays out a table whose children are rows (LayoutPass), each holding cells (ColoredBox). After
 * the inherited layout places them, every column is widened to its widest cell, and the later
 * cells in each row are pushed right so the columns line up. The grid starts on a new line at the
 * context's lineBottom and lineStart. The first row sets the column count, so every row must have
 * at least that many cells.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GridLayout extends Container2 {
    public GridLayout(Container2 parent) {
        super(parent);
    }

    public final void layout(LayoutContext context) {
        // Starts the grid below the current line, at the line's starting x.
        context.y = context.lineBottom;
        this.x = context.lineStart;
        this.y = context.y;

        context.x = this.x;
        super.layout(context);

        // Must run after super.layout, because it adjusts the widths that layout produced. It must
        // also run before width and height are read, so the content size includes the added space.
        equalizeColumns();

        this.width = getContentWidth();
        this.height = getContentHeight();
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    // Widens every cell of a column to the column's widest cell and shifts the following cells.
    private void equalizeColumns() {
        if (this.children.isEmpty()) return;

        int rowCount = getChildCount();
        int columnCount = ((LayoutPass)this.children.elementAt(0)).getChildCount();

        for (int col = 0; col < columnCount; col++) {
            int widestCell = getColumnWidth(col);

            for (int row = 0; row < rowCount; row++) {
                LayoutPass rowItem = (LayoutPass)this.children.elementAt(row);

                ColoredBox cell = (ColoredBox)rowItem.children.elementAt(col);

                // Example: widest cell 50, this cell 30, so extra is 20. With alignment 1 the cell
                // moves right by 10, the row grows by 20, and every later cell in the row moves by
                // 20.
                int extra = widestCell - cell.width;

                if (extra > 0) {
                    cell.width = widestCell;

                    int pad = 0;
                    // Sets the cell's place inside its widened slot: 0 keeps it left, 1 centres it
                    // with half the extra, 2 pushes it right by all of it. Any other value acts
                    // like 0.
                    switch (alignment) {
                        case 0:
                            pad = 0; break;
                        case 1:
                            pad = extra >> 1; break;
                        case 2:
                            pad = extra;
                    }

                    cell.shiftX(pad);
                    rowItem.width += extra;

                    // Later cells move by the full extra whatever the alignment, because the
                    // column itself grew by that much.
                    for (int c = col + 1; c < columnCount; c++) {
                                ColoredBox subcell = (ColoredBox)rowItem.children.elementAt(c);
                                subcell.shiftX(extra);
                    }
                }
            }
        }
    }

    /**
     * Returns the largest cell width in the column across all rows, or 0 when there are no rows.
     */
    private int getColumnWidth(int columnIndex) {
        int max = 0;

        for (int row = 0; row < getChildCount(); row++) {
            LayoutPass rowItem = (LayoutPass)this.children.elementAt(row);
            CellBase cell = (ColoredBox)rowItem.children.elementAt(columnIndex);

            if (max < cell.width) max = cell.width;
        }

        return max;
    }
}
