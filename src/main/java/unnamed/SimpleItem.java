package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * A menu entry that only shows its label: it cannot be chosen, and a touch on it is taken without
 * running anything.
 */
public class SimpleItem extends MenuItem {

    public SimpleItem(MenuBar menuBar, Command command) {
        super(menuBar, command);
        // The entry cannot be chosen.
        this.selectable = false;
    }

    /**
     * Empty: a touch is taken but runs nothing.
     */
    public void activate(CommandListener listener, MasterCanvasAbstract canvas) {
    }
}
