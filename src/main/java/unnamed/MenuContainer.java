package unnamed;

/**
 * Menu container that wraps a {@link MenuForm} to display
 * a list of {@link ListEntry} items. Forwards its calls
 * to the underlying form.
 */
public final class MenuContainer extends Container {
    /**
     * Null until createDelegate runs; all forwarding methods rely on it.
     */
    private MenuForm delegate;

    /**
     * Creates a menu container with the given item list and style.
     *
     * @param list  the item list
     * @param style the item style
     */
    public MenuContainer(ItemList list, ItemStyle style) {
        super(list, style);
    }

    /** Creates the delegate MenuForm for this container. */
    public final MenuView createDelegate(ItemStyle style) {
        this.delegate = new MenuForm(this, style);
        return this.delegate;
    }

    /** Adds an item to the menu. */
    public final void addItem(ListEntry item) {
        // Add calls go to the delegate's setMenu.
        this.delegate.setMenu(item);
    }

    /** Adds an item to the menu with the given flag. */
    public final void addItemWithFlag(ListEntry item, boolean visible) {
        this.delegate.setMenu(item, visible);
    }

    /** Passes a widget to the delegate. */
    public final void markForRemoval(Widget widget) {
        // Passed to the delegate's markForRemoval.
        this.delegate.markForRemoval(widget);
    }

    /** Clears the delegate's items, detaching the focused item's commands. */
    public final void removeFocusedCommands() {
        this.delegate.removeFocusedCommands();
    }

    /** Forwards a key press to the delegate. */
    public final void forwardKeyPressed(int keyCode) {
        this.delegate.onKeyPressed(keyCode);
    }

    /** Forwards a key release to the delegate. */
    public final void forwardKeyReleased(int keyCode) {
        this.delegate.onKeyReleased(keyCode);
    }
}
