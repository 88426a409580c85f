/*
 * Gives a stored Displayable back to a stored Display when any command reaches this listener,
 * clearing both fields before the switch so each stored pair is used only once.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class DisplayRestorer implements CommandListener {
    private Display display;
    private Displayable previousDisplayable;

    public DisplayRestorer() {
        new ActionCommand("return", 1, 1, this);
        new ArrayList(100);
    }

    public final void commandAction(Command command, Displayable displayable) {
        Display display = this.display;
        this.display = null;
        Displayable previousDisplayable = this.previousDisplayable;
        this.previousDisplayable = null;
        display.setCurrent(previousDisplayable);
    }
}
