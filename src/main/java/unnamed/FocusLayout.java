/*
 * Layout cell that draws nothing and moves the layout cursor to the line start, one pixel below
 * the current line's bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FocusLayout extends CellBase {
	public FocusLayout(Container2 ct) { super(ct); }

	public final void layout(LayoutContext context) {
		context.x = context.lineStart;
		context.y = context.lineBottom + 1;
	}

	public final void paint(Graphics g) {}
}
