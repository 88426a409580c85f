package unnamed;

import javax.microedition.lcdui.Graphics;

public class ColoredBox extends Container2 {

    public ColoredBox(Container2 parent) {
        super(parent);
    }

   
    /**
     * Children are laid out one pixel right of the box's own left edge. After they are laid out,
     * the cursor moves past the box's full width.
     */
    public final void layout(LayoutContext state) {
        x = state.cursorX;
        y = state.cursorY;
        state.originX = state.cursorX++;
        super.layout(state);
        state.originX = x;
        width = computeWidth();
        height = computeHeight();
        state.cursorX = x + width;
        state.addChild(this);
    }

    public void paint(Graphics g) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
        super.paint(g);
    }
}
