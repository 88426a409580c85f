package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// This class is used for cells to be grouped in a rectangular field border
public final class BoxedGroup extends Container2 implements Paintable {
    // Whether the group border is drawn
    public boolean painted = false;
    public String label = null;
    public boolean enabled = false;
    private ArrayList rects;

    public BoxedGroup(Container2 parent, String label, boolean enabled) {
        super(parent);

        this.label = label;
        this.enabled = enabled;
        focusColor = 221;
        rects = new ArrayList(1);
    }

    // Sets the bounds and passes the focus colour on to all elements in the group.
    public final void setBounds(int x, int y, int focusColor) {
        super.setBounds(x, y, focusColor);

        this.focusColor = focusColor;
        Vector children = this.children;
        int index=0;
        while (index < children.size()) {
            CellBase child;
            (child = (CellBase) children.elementAt(index)).focusColor = focusColor;
            index++;
        }
    }

    public final boolean isHidden() {
        return painted;
    }


    // Resets the group and clears the collected rects.
    public final synchronized void reset() {
        super.reset();
        rects.clear();
    }


    // Turns the border drawing on and returns the new state.
    public final boolean enter() {
        // Always returns true.
        painted = true;
        return painted;
    }

    // Turns the border drawing off.
    public final void exit() {
        painted = false;
    }


    // Lays out the children and collects the border rects around them.
    public final void layout(LayoutContext context) {
        x = context.x;
        y = context.y;

        super.layout(context);

        // Align the group with its first child and collect the rects
        if (children.size() > 0) {
            // The group's top follows its first child, which layout may have placed below the
            // context offset.
            if (y != ((CellBase) children.firstElement()).y) {
                y = ((CellBase) children.firstElement()).y;
            }

            // Rects are appended on every layout and cleared only by reset, so repeated layouts
            // without reset add duplicate outlines.
            collectRects(children);
        }

        width = getContentWidth();
        height = getContentHeight();
    }


    // Collects one bounding rect per row of the given elements.
    private void collectRects(Vector vector) {
        CellBase element;
        if ((element = (CellBase)vector.firstElement()) instanceof Container2) {
            // Collect the inner container rects first
            collectRects(((Container2)element).children);
        }

        // Set initial bounds
        int left = element.x - 2;
        int right = element.x + element.width;
        int top = element.y - 1;
        int bottom = top + element.height;

        // Add children
        for (int i = 1; i < vector.size(); i++) {
            // Change to another cell
            if ((element = (CellBase) vector.elementAt(i)) instanceof Container2) {
                // Collect the inner container rects first
                collectRects(((Container2)element).children);
                // Same "row", update rect
            } else if (right < element.x) {
                right = element.x + element.width;
                if (bottom < element.y + element.height) {
                    // bottom is measured from the row's top, so the row grows to the tallest
                    // element's height, not to its lower edge.
                    bottom = top + element.height;
                }
                // Different "row", set a rectangle
            } else {
                rects.add(new Rect2(left, top, right, bottom));
                left = element.x - 2;
                right = element.x + element.width;
                top = element.y - 1;
                bottom = top + element.height;
            }
        }

        // Take care of the final rect
        if (!(element instanceof Container2)) {
            // Add last rect
            rects.add(new Rect2(left, top, right, bottom));
        }
    }


    // Paints the elements of the field.
    public final synchronized void paint(Graphics graphics) {
        // Paint the group box rects after painting the cells.  The cells are painted first by the super.paint().
        super.paint(graphics);
        if (painted) {

            // Now set the rect outlines
            graphics.setColor(color);
            Rect2 rect;
            for (int i = 0; i < rects.size; i++) {
                rect = (Rect2)rects.get(i);
                graphics.drawRect(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
            }
        }
    }

    public final String getName() {
        return null;
    }

    public final String getValue() {
        return label;
    }
}
