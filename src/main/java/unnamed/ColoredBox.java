/*
 * Lays out a filled box around its children: the box starts at the current position, children lay
 * out from one unit further right, the box takes their content size, and paint fills its color
 * before drawing them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ColoredBox extends Container2 {

    public ColoredBox(Container2 parent) {
        super(parent);
    }

   
    public final void layout(LayoutContext state) {
        x = state.x;
        y = state.y;
        state.lineStart = state.x++;
        super.layout(state);
        state.lineStart = x;
        width = getContentWidth();
        height = getContentHeight();
        state.x = x + width;
        state.add(this);
    }

    public void paint(Graphics g) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
        super.paint(g);
    }
}
