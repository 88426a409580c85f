package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Mutable list entry that holds a label, sub-items, and commands.
 * Used as the data model for {@link MenuForm} menu display.
 */
public final class ListEntry {
    public String title;
    /**
     * Created on the first addItem, so clearItems and getItems throw NullPointerException before
     * that.
     */
    private Vector items;
    public Command[] commands;

    /**
     * Creates a menu ListEntry with the given label.
     *
     * @param title the display label
     */
    public ListEntry(String title) {
        this.title = title;
    }

    /** Adds a Widget to this ListEntry. */
    public final void addItem(Widget item) {
        if (items == null) {
            items = new Vector();
        }
        items.addElement(item);
    }

    /** Removes all sub-items from this ListEntry. */
    public final void clearItems() {
        items.removeAllElements();
    }

    /** Returns all sub-items as an array. */
    public final Widget[] getItems() {
        // The result is a new array; changing it does not affect the entry.
        Widget[] result = new Widget[items.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Widget) items.elementAt(i);
        }
        return result;
    }
}
