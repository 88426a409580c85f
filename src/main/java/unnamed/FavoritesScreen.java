/*
 * Presents favourites as a list form, adding one action button per call to showMessage. The first
 * time the screen is attached, a scheduled task loads a scaled image for the list. The command on
 * each button depends on game.mode and the platform, and picking an item forwards that command to
 * the inherited commandAction. Key -8 closes the screen. Leaving the screen hides forms and
 * reports whether the screen must be rebuilt.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class FavoritesScreen extends CommandMenuScreen implements ItemActionListener, KeyFilter {

	private boolean	     started;
	private Form itemList;
	/**
	 * Shared by all instances and loaded only on the first construction.
	 */
	private static Image itemIcon;

	public FavoritesScreen() {
		this.itemList = new Form(new ItemList(resources.get((short) 25)), Anchor.listStyle);
		if ( FavoritesScreen.itemIcon == null )
			FavoritesScreen.itemIcon = StringTable2.loadImage("/favolistitem.png");
		this.setupCommands();
		this.itemList.setKeyFilter(this);
	}

	private void loadFavorites() {
		// started keeps repeated attach calls from scheduling the image load more than once per
		// instance.
		if ( this.started )
			return;
		this.started = true;
		final Runnable r = new Runnable() {

			public final void run() {
				SpriteImageCache.loadScaledImage(FavoritesScreen.this.itemList, "/favorites.png");
				FavoritesScreen.this.itemList.refresh();
			}
		};
		game.settingsStore.schedule(r, 0);
	}
	
        @Override
	public final boolean canProceed() {
		return this.itemList.isLoaded();
	}

        @Override
	public final void showMessage(final String url, final String data) {
		ActionButton link;
		// Any nonzero game.mode uses nextCommand before the platform is checked; otherwise compact
		// platforms get menuCommand and all others selectCommand.
		if ( game.mode != 0 ) {
			link = new ActionButton(nextCommand, FavoritesScreen.itemIcon, url, data, Anchor.LINK);
		} else if ( Platform.isCompact() ) {
			link = new ActionButton(menuCommand, FavoritesScreen.itemIcon, url, data, Anchor.LINK);
		} else {
			link = new ActionButton(selectCommand, FavoritesScreen.itemIcon, url, data, Anchor.LINK);
		}
		this.itemList.add(link);
	}

        @Override
	public final void attach(final Display d) {
		Form.setHidden(false);
		this.itemList.show(d);
		this.loadFavorites();
	}

        @Override
	public final void setTitle(final String title) {
		this.itemList.setTitle(title);
	}

	public final int getCurrentIndex() {
		return this.itemList.getSelectedIndex();
	}

        @Override
	public final boolean isReady() {
		// A selected index of -1 means nothing is selected, so the screen is not ready.
		return this.itemList.getSelectedIndex() != -1;
	}

        @Override
	public final boolean isAvailable() {
		// Leaving the screen: hides forms, then the screen is built again on the next visit
		// unless sprite images are kept.
		Form.setHidden(true);
		return !SpriteImageCache.isSupported();
	}

        @Override
	public final void showCommand(final Command c) {
		this.itemList.addCommand(c);
	}

        @Override
	public final void hideCommand(final Command c) {
		this.itemList.removeCommand(c);
	}

        @Override
	public final void clearList() {
		this.itemList.clear();
	}

        @Override
	public final void onItemSelected(final Command command, final FormItem f) {
		super.commandAction(command, null);
	}

        @Override
	public final boolean test(final int key, final int code) {
		if ( key == -8 ) {
			this.close();
			return true;
		}
		return false;
	}
}
