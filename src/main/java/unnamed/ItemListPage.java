package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An option list of a page form: a box showing the chosen option (index into options, the
 * texts shown); the form sends the chosen option's value.
 */
public final class ItemListPage extends AnchorItem {

	/** The texts of the options, in page order. */
	public final Vector options = new Vector();
	/** The value sent for each option, in the same order. */
	final Vector values = new Vector();
	public int index;

	public ItemListPage(Container2 parent, String name) {
		super(parent, name);
	}

	public final void layout(LayoutContext context) {
		// As wide as the longest option plus a square for the arrow, but never past the right
		// edge.
		int widest = 0;
		for (int i = 0; i < options.size(); i++) {
			widest = Math.max(widest, font.stringWidth((String) options.elementAt(i)));
		}
		// The box is 3 pixels taller than a text line.
		height = font.getHeight() + 3;
		// The arrow takes a square as wide as the box is tall. Example: height 18, widest 60 gives
		// width 84.
		width = widest + height + 6;
		x = context.x + 3;
		// Moves to a new line only when not already at its start; a box too wide at the line start
		// is narrowed instead.
		if (x + width > context.pageWidth && x > context.lineStart + 3) {
			context.x = context.lineStart;
			context.y = context.lineBottom;
			x = context.x + 3;
		}
		// Kept 2 pixels inside the right edge.
		width = Math.min(width, context.pageWidth - x - 2);
		y = context.y;
		// Leaves a 3 pixel gap after the box.
		context.x = x + width + 3;
		context.add(this);
	}

	protected final void paintValue(Graphics g) {
		g.setFont(font);
		// With an out-of-range index no text is drawn, but the arrow still is.
		if (index >= 0 && index < options.size()) {
			g.drawString(TextButton.fitText(font, (String) options.elementAt(index), width - height - 4), x + 3, y + 2, Graphics.TOP | Graphics.LEFT);
		}
		// The arrow: a small triangle pointing down at the right end.
		int size = height / 3;
		int cx = x + width - height / 2;
		int cy = y + height / 2 - size / 2;
		g.fillTriangle(cx - size, cy, cx + size, cy, cx, cy + size);
	}

	public final String getValue() {
		if (index >= 0 && index < values.size()) {
			return (String) values.elementAt(index);
		}
		// An out-of-range index sends an empty value.
		return "";
	}
}
