package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One wrapped line of a TextBlock, placed by the block when it lays out its text.
 */
public final class TextLine extends CellBase {

	private final String text;

	public TextLine(TextBlock parent, String text, int x, int y, int width, int height) {
		super(parent);
		this.text = text;
		// Position and size come from the block; layout leaves them as set here.
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** The block places its lines itself. */
	public final void layout(LayoutContext context) {
	}

	public final void paint(Graphics g) {
		g.setColor(color);
		if (font != null) {
			g.setFont(font);
		}
		// With the TOP | LEFT anchor, y is the top of the line, not its baseline.
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
