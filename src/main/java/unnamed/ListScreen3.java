/*
 * Builds a form that centres a title label and an animated icon on the screen vertically, with an
 * optional detail label above them, framed by two spacers. The constructor measures the title and
 * the icon to size the spacers. canGoBack restores the texts and starts loading the icon,
 * isAvailable advances the icon's animation, and attach shows the form.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Screen showing a message with an animated icon and an optional detail line.
 */
public final class ListScreen3 extends CommandScreen6 {

	private Form layout = new Form(new ItemList(message));
	private Widget listItem;
	private ActionButton titleLabel = new ActionButton(null, null, null, title, Anchor.DEFAULT);
	private ActionButton footerLabel;
	private Spacer spacer;

	public ListScreen3() {
		titleLabel.mode = 1;
		titleLabel.disabled = true;
		// A disabled widget that takes its size from the icon and passes onShow and refresh on to
		// the icon's load and refresh.
		listItem = new Widget(null, null) {
			private Icon icon = (Icon) Images.getInstance().getIcon();

			public final int getPreferredHeight(int width) {
				return icon.getHeight();
			}

			public final int getPreferredWidth(int height) {
				return Icon.getWidth();
			}

			public final void paintContent(Graphics g, int height, boolean focused) {
				icon.paint(g, posX + 10, posY, height - 20, icon.getHeight());
			}

			public final void onShow() {
				icon.load();
			}

			public final void refresh() {
				icon.refresh();
			}
		};
		listItem.disabled = true;
		int w;
		// Height of the title and the icon together, measured at the full screen width.
		int itemHeight = titleLabel.getPreferredHeight(w = Form.screenWidth())
			+ listItem.getPreferredHeight(w);
		if(hasDetail) {
			footerLabel = new ActionButton(null, null, null, detail, true, null);
			footerLabel.mode = 1;
			footerLabel.disabled = true;
			// The shift binds last, so this is half of what remains above the centred block after
			// the detail line; e.g. screen 320, block 100, detail 20 gives (160 - 50 - 20) >> 1 =
			// 45. The same spacer is then added both above and below the detail label.
			spacer = new Spacer(Form.screenWidth(),
				((Form.screenHeight() >> 1) - (itemHeight >> 1)
					- footerLabel.getPreferredHeight(w) >> 1));
			layout.add(spacer);
			layout.add(footerLabel);
		} else {
			// Without a detail line, a single spacer of half the screen minus half the block
			// centres it; e.g. 160 - 50 = 110.
			spacer = new Spacer(Form.screenWidth(),
				(Form.screenHeight() >> 1) - (itemHeight >> 1));
		}
		layout.add(spacer);
		layout.add(titleLabel);
		layout.add(listItem);
		layout.setBackCommand(backCommand);
	}

	public final boolean canGoBack() {
		// Sets the texts again and starts the icon's loading each time; always returns true.
		layout.setTitle(message);
		titleLabel.setLabel(title);
		listItem.onShow();
		return true;
	}

	public final boolean isAvailable() {
		listItem.refresh();
		return true;
	}

	public final void attach(Display display) {
		layout.attach(display);
	}

}
