/*
 * Draws a key/value pair as a rounded button inside a laid-out page and, on submit, builds a GET
 * request from its enclosing form plus its own pair. layout places the button at the current
 * LayoutContext cursor and moves the cursor past it. paint uses the focus color while enter has
 * set selected and exit has not yet cleared it. submit reads the action from form.name and the
 * method from form.value, then hands the finished URL to LoadContext.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ActionLink extends CellBase implements Paintable
{

	private String	key;
	private String	value;

	private final QueryBuilder	form;

	public boolean selected;

	public ActionLink(final Container2 parent, final QueryBuilder form, final String key, final String value) {
		super(parent);
		this.key = key;
		this.value = value;
		this.form = form;
	}

	public final boolean isHidden() {
		return selected;
	}

	public final boolean enter() {
		selected = true;
		return selected;
	}

	public final void exit() {
		selected = false;
	}

	/**
	 * Width is the text width plus 6 pixels of padding, and the cursor skips the button plus a
	 * 3-pixel gap, so text 40 pixels wide moves the next cell 49 pixels right.
	 */
	public final void layout(final LayoutContext lc) {
		this.width = Fonts.smallFont.stringWidth(this.value) + 6;
		this.height = Fonts.smallFont.getHeight() + 1;
		this.x = lc.x + 3;
		this.y = lc.y + 2;
		lc.x += this.width + 3;
		lc.add((CellBase) this);
	}

	public final void paint(final Graphics g) {
		final int initColor = g.getColor();
		final Font initFont = g.getFont();

		g.setFont(Fonts.smallFont);

		g.setColor(0xd3d3d3);
		g.fillRoundRect(this.x - 1, this.y - 1, this.width + 1, this.height + 1, 7, 7);

		g.setColor(0, 0, 0);
		g.drawRoundRect(this.x - 1, this.y - 1, this.width + 1, this.height + 1, 7, 7);

		g.setColor(0, 0, 0);

		g.drawString(this.value, this.x + 3, this.y + 1, Graphics.TOP | Graphics.LEFT);

		// This second border overwrites the black one, so the visible outline is either the focus
		// color or the fill grey.
		if ( this.selected ) {
			g.setColor(this.focusColor);
			g.drawRoundRect(this.x - 1, this.y - 1, this.width + 1, this.height + 1, 7, 7);
		} else {
			g.setColor(0xd3d3d3);
			g.drawRoundRect(this.x - 1, this.y - 1, this.width + 1, this.height + 1, 7, 7);
		}

		g.setFont(initFont);
		g.setColor(initColor);
	}

	public final void submit() {
		if ( this.form == null ) {
			return;
		}
		final StringBuffer sb = new StringBuffer();
		final String action = this.form.name;
		sb.append(action);
		// Send query parameters only when action link is inside a get form.
		if ( "get".equalsIgnoreCase(this.form.value) ) {
			// Example: action "s?q=1" gains "&", while "s?" and "s?q=1&" gain nothing, and "s"
			// gains "?".
			if ( action.indexOf('?') != -1 ) {
				final char lastSrcChar = action.charAt(action.length() - 1);
				if ( lastSrcChar != '?' && lastSrcChar != '&' ) {
					sb.append('&');
				}
			} else {
				sb.append('?');
			}
			this.form.appendQuery(sb);
			sb.append(this.getName().trim());
			sb.append('=');
			IoUtils.appendUrlEncoded(this.getValue().trim(), sb);
			LoadContext.getInstance().load(sb.toString(), true, false);
		}
	}

	public final String getName() {
		if ( this.key != null ) {
			return this.key;
		}
		return "";
	}

	public final String getValue() {
		if ( this.value != null ) {
			return this.value;
		}
		return "";
	}
}
