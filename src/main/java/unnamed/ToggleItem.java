package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A check box of a page form: a square, crossed while checked. The form sends its value only
 * while it is checked (an empty value otherwise).
 */
public final class ToggleItem extends ReferenceItem {

	public boolean checked;
	private final String value;

	public ToggleItem(Container2 parent, String name, String value, boolean checked) {
		super(parent, name);
		// A null value becomes "on", the value sent while checked.
		this.value = value != null ? value : "on";
		this.checked = checked;
	}

	public final void layout(LayoutContext context) {
		// A square as high as a line of text, 3 pixels right of the cursor.
		height = font.getHeight() - 2;
		width = height;
		x = context.x + 3;
		y = context.y + 1;
		context.x = x + width + 3;
		context.add(this);
	}

	protected final void paintValue(Graphics g) {
		if (checked) {
			// A black cross, 2 pixels inside each corner.
			g.setColor(0);
			g.drawLine(x + 2, y + 2, x + width - 2, y + height - 2);
			g.drawLine(x + 2, y + height - 2, x + width - 2, y + 2);
		}
	}

	public final String getValue() {
		return checked ? value : "";
	}
}
