package unnamed;

/**
 * An item model of text rows without a title, handed to a container with setList; its rows wrap
 * their text when the list is made with wrap set.
 */
public final class TextList extends ItemList {

    private final boolean wrap;

    public TextList(boolean wrap, ItemStyle style) {
        // No title; the rows are the whole model.
        super(null);
        this.wrap = wrap;
        setAttributes(style);
    }

    public final void add(LabelItem item) {
        // The list's wrap setting replaces whatever the item had.
        item.wrap = wrap;
        addItem(item);
    }

    public final void clear() {
        removeAll();
    }
}
