/*
 * Lays out a run of text as wrapped TextLine children that continue from the layout cursor, then
 * leaves the cursor after the last line. reset empties the children so that a fresh layout does
 * not add the lines twice.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBlock extends Container2 {

	public String content = null;

	public TextBlock(final Container2 parent, final String content) {
		super(parent);
		this.content = content;
	}

	public final synchronized void reset() {
		super.reset();
		this.children.setSize(0);
	}

	public final void layout(final LayoutContext lc) {
		this.content = this.content.replace('\n', ' ');
		if ( this.content.length() > 0 ) {
			final int lineHeight = font.getHeight();
			// Text is indented 5 pixels during layout, and the indent is taken back before the
			// block is added.
			lc.lineStart += 5;
			lc.x += 5;
			final int width = lc.pageWidth;
			if ( lc.lineStart > width - 10 ) {
				lc.lineStart = 5;
				lc.x = 5;
				lc.y = lc.lineBottom;
			}
			if ( lc.x > width - 10 ) {
				lc.x = lc.lineStart;
				lc.y = lc.lineBottom;
			}
			final int indent = lc.lineStart;
			int lineX = lc.x;
			this.x = lc.x;
			int y;
			// When the block continues a line and fits above that line's bottom, it is aligned to
			// that bottom instead of the cursor's y.
			if ( lc.lineStart != lc.x && lc.y + font.getHeight() - 2 <= lc.lineBottom ) {
				y = lc.lineBottom - font.getHeight() - 2;
			} else {
				y = lc.y;
			}
			this.y = y;
			String lastLine = null;
			// The first line may use only the room left after lineX, and later lines start at
			// indent. With page width 240, x 105 and indent 5, the widths are 135 and 235.
			final String[] lines = TextWrapper.wrap(this.content, font, width - lineX, width - indent);
			for ( int i = 0; i < lines.length; ++i ) {
				lastLine = lines[i];
				if ( lastLine.length() > 0 ) {
					final TextLine line = this.createLine(lastLine, lineX, y, font.stringWidth(lastLine), lineHeight);
					this.addChild(line);
				}
				lineX = indent;
				y += lineHeight;
			}
			y = y - lineHeight;
			this.height = this.getContentHeight();
			this.width = this.getContentWidth();
			final CellBase last = (TextLine) this.children.lastElement();
			lc.x = last.x + last.width;
			lc.y = y;
			lc.lineStart -= 5;
			lc.add(this);
		}
	}

	private TextLine createLine(final String text, final int x, final int y, final int width, final int height) {
		return new TextLine(this, text, x, y, width, height);
	}

	public final synchronized void paint(final Graphics g) {
		super.paint(g);
	}
}
