package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Told when an item of a container is chosen: the command the item carries and the item itself.
 */
public interface ItemActionListener {

    /**
     * Gets the item's own command, so one listener can serve several items.
     */
    void onItemSelected(Command command, FormItem item);
}
