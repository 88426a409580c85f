package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A form field of a page that the user changes in place, on the page itself (ToggleItem): the
 * edit command acts on it. It is drawn as a white box outlined in grey, with its value inside and
 * an outline in the focus colour while it has the focus. It has the focus while isHidden()
 * answers true, so the page paints it last, on top.
 */
public abstract class ReferenceItem extends CellBase implements LoadListener {

	private final String name;
	private boolean focused;

	public ReferenceItem(Container2 parent, String name) {
		super(parent);
		// A null name becomes an empty string, so getName never returns null.
		this.name = name != null ? name : "";
	}

	public final boolean isHidden() {
		return focused;
	}

	/**
	 * The item always takes the focus when asked.
	 */
	public final boolean enter() {
		focused = true;
		return true;
	}

	public final void exit() {
		focused = false;
	}

	public final String getName() {
		return name;
	}

	public final void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, width, height);
		g.setColor(0x808080);
		g.drawRect(x, y, width, height);
		paintValue(g);
		if (focused) {
			g.setColor(focusColor);
			// The focus outline lies one pixel outside the grey outline on every side.
			g.drawRect(x - 1, y - 1, width + 2, height + 2);
		}
	}

	/** Draws the field's value inside its box (in the outline's grey). */
	protected abstract void paintValue(Graphics g);
}
