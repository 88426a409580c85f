/*
 * Wraps an item list in a grid container that can show a search field below it and move the
 * selection by typing or by jumps. paint shrinks the list's viewport to leave room for the field
 * and the current view. handlePointer offers each event to the back command, then to the field,
 * then to ten-item jumps, and finally to the container. Text changes reach onSearchChanged, which
 * selects the first item that sorts at or after the typed text.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class SearchableList extends GridContainer {

	// Set to true when list must display a search text field.
	private boolean searchable;

	private Command backCommand;

	public SearchField	searchField;

	public boolean searchEnabled;

	public SearchableList(final ItemList list, final Command backCmd, final ItemStyle style) {
		this(list, true, backCmd, style);
	}

	private SearchableList(final ItemList list, final boolean searchable, final Command backCmd, final ItemStyle style) {
		super(list, style);
		this.searchable = searchable;
		if ( this.searchable ) {
			this.createSearchField();
		}
		this.backCommand = backCmd;
	}

	public final void setSize(final int width, final int height) {
		// After each resize the field is rebuilt and its typed text copied into the new one.
		super.setSize(width, height);
		if ( this.searchable && this.searchField != null ) {
			final String srcText = this.searchField.text;
			this.createSearchField();
			this.searchField.setText(srcText);
		}
	}

	private void createSearchField() {
		this.searchField = new SearchField(null, "", 10, TextField.NON_PREDICTIVE, Anchor.searchFieldStyle) {

			public final synchronized boolean handleKey(final int code, final int type) {
				return super.handleKey(code, type);
			}

		};
		this.searchField.alignment = 3;
		this.searchField.parent = this;
		this.listener = this;
	}

	public final void paint(final Graphics g) {
		final int width = GraphicsUtils.getInstance().width;

		int searchStart = 0;
		if ( this.searchable ) {
			// The field's top is the bottom edge minus the field's preferred size and 2 pixels,
			// moved up again by the current view's height plus 2 when a view exists. The list is
			// confined above that line.
			searchStart = this.getBottom() - this.searchField.getPrefWidth(width, width) - 2;
			final DisplayableView view = KeyMapper.getCurrentView();
			if ( view != null ) {
				searchStart = searchStart - view.getHeight() - 2;
			}
			list.setViewport(this.getTop(), searchStart);
		}
		super.paint(g);
		if ( this.searchable ) {
			this.searchField.paint(0, searchStart, 0, width, g);
		}
	}

	public final boolean handlePointer(final int button, final int type) {
		// Event type 8 with any button except 53 triggers the back command before the search field
		// sees the event.
		if ( type == 8 && button != 53 ) {
			final CommandDispatcher dispatcher = CommandDispatcher.getInstance();
			dispatcher.dispatch(this.backCommand);
			return true;
		}

		if ( this.searchable && this.searchField != null ) {
			if ( this.searchField.handleKey(button, type) ) {
				return true;
			}
		}

		if ( !this.searchEnabled ) {
			return super.handlePointer(button, type);
		}
		final int selectedIndex = this.currentIndex();
		if ( selectedIndex < 0 ) {
			return super.handlePointer(button, type);
		}

		// Jump ten items at a time.
		if ( type == 2 ) {
			if ( selectedIndex == 0 ) {
				return super.handlePointer(button, type);
			} else if ( selectedIndex - 10 < 0 ) {
				this.scrollTo(0);
			} else {
				this.scrollTo(selectedIndex - 10);
			}
			return true;
		} else if ( type == 5 ) {
			// At the last item the container handles the event; with 30 items, a downward jump
			// from 25 lands on 29.
			if ( selectedIndex == this.getItemCount() - 1 ) {
				return super.handlePointer(button, type);
			} else if ( selectedIndex + 10 >= this.getItemCount() ) {
				this.scrollTo(this.getItemCount() - 1);
			} else {
				this.scrollTo(selectedIndex + 10);
			}
			return true;
		}

		return super.handlePointer(button, type);
	}

	private void scrollTo(final int selectedIndex) {
		super.setSelected(list.getItem(selectedIndex));
		this.updateScroll();
		this.invalidate();
	}	

	public final void onSearchChanged(final FormItem item) {
		if ( item == this.searchField ) {
			final String srcText = this.searchField.text.toLowerCase();
			// The scan covers every item except the last. With no match the last item is chosen,
			// and an empty list gives -1 and returns without change.
			final int items = this.getItemCount() - 1;
			int selectedIndex = 0;
			for ( ; selectedIndex < items; ++selectedIndex ) {
				final String content = ((LabelItem) this.getItem(selectedIndex)).text.toLowerCase();
				// Example: with items "apple", "banana", "cherry" and text "b", the scan stops at
				// index 1, since "banana" compares at or after "b".
				if ( content.compareTo(srcText) >= 0 ) {
					break;
				}
			}
			if ( selectedIndex >= this.getItemCount() - 1 ) {
				selectedIndex = this.getItemCount() - 1;
			}
			if ( selectedIndex < 0 ) {
				return;
			}
			if ( selectedIndex > 0 ) {
				this.scrollTo(selectedIndex - 1);
			}
			this.scrollTo(selectedIndex);
		}
	}

	public final int currentIndex() {
		return list.selectedIndex;
	}

	public final void setSearchable(boolean enabled) {
		// Enabling creates the field once; disabling keeps it but stops painting it and routing
		// events to it.
		if (enabled && searchField == null)
                    createSearchField();
		searchable = enabled;		
	}
}
