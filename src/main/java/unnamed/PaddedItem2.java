/*
 * A container that lays out its children indented by 7 pixels and marks itself with a 4 by 4 black
 * square at its top-left corner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PaddedItem2 extends Container2 {
    public PaddedItem2(Container2 parent) {
        super(parent);
    }

    public final void layout(LayoutContext layoutcontext) {
        x = layoutcontext.x;
        y = layoutcontext.y;
        int lineStart = layoutcontext.lineStart;
        // Children start 7 pixels to the right and wrapped lines return to that indent; the
        // caller's x and lineStart are restored afterwards.
        layoutcontext.x += 7;
        layoutcontext.lineStart = layoutcontext.x;
        super.layout(layoutcontext);
        width = getContentWidth();
        height = getContentHeight();
        layoutcontext.x = x;
        layoutcontext.lineStart = lineStart;
        layoutcontext.add(this);
        // The next item starts below the line this container ended on.
        layoutcontext.y = layoutcontext.lineBottom;
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(x, y, 4, 4);
        super.paint(graphics);
    }
}
