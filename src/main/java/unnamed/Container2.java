package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A cell of a page that holds other cells (its children, in page order): it lays them out and
 * paints them in that order, and measures the area they cover. The children take their colours,
 * font and padding from it.
 */
public abstract class Container2 extends CellBase {

	public final Vector children = new Vector();

	/** How a table lays out a cell narrower than its column: 0 left, 1 centre, 2 right. */
	public int alignment;

	public Container2(Container2 parent) {
		super(parent);
	}

	public final void addChild(CellBase child) {
		children.addElement(child);
	}

	public final int getChildCount() {
		return children.size();
	}

	/** Lays out the children one after the other. */
	public void layout(LayoutContext context) {
		for (int i = 0; i < children.size(); i++) {
			((CellBase) children.elementAt(i)).layout(context);
		}
	}

	public void paint(Graphics g) {
		for (int i = 0; i < children.size(); i++) {
			((CellBase) children.elementAt(i)).paint(g);
		}
	}

	/** Clears the layout of this container and of all its children. */
	public void reset() {
		super.reset();
		for (int i = 0; i < children.size(); i++) {
			((CellBase) children.elementAt(i)).reset();
		}
	}

	public void attachTo(LayoutContext page) {
		super.attachTo(page);
		for (int i = 0; i < children.size(); i++) {
			((CellBase) children.elementAt(i)).attachTo(page);
		}
	}

	/** Width from this container's left edge to the right edge of its rightmost child. */
	public final int getContentWidth() {
		// Starting at x means an empty container, or one whose children all end left of its edge,
		// measures 0 rather than a negative width.
		int right = x;
		for (int i = 0; i < children.size(); i++) {
			CellBase child = (CellBase) children.elementAt(i);
			if (child.x + child.width > right) {
				right = child.x + child.width;
			}
		}
		return right - x;
	}

	/** Height from this container's top to the bottom of its lowest child. */
	public final int getContentHeight() {
		// Same rule as getContentWidth: no children, or none reaching below y, gives 0.
		int bottom = y;
		for (int i = 0; i < children.size(); i++) {
			CellBase child = (CellBase) children.elementAt(i);
			if (child.y + child.height > bottom) {
				bottom = child.y + child.height;
			}
		}
		return bottom - y;
	}

	/** Moves this container and everything in it dx pixels to the right. */
	public final void shiftX(int dx) {
		x += dx;
		for (int i = 0; i < children.size(); i++) {
			CellBase child = (CellBase) children.elementAt(i);
			// A nested container moves through shiftX so its own children move with it; changing
			// only its x would leave them behind.
			if (child instanceof Container2) {
				((Container2) child).shiftX(dx);
			} else {
				child.x += dx;
			}
		}
	}
}
