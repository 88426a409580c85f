/*
 * A list screen that handles its two commands itself. The help command calls step, and the back
 * command rewinds the position and navigates. Items are drawn through the subclass's drawImage,
 * using the image of the route-view entry named by the menu key.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public abstract class CommandScreen7 extends ListScreen2 implements CommandListener {

    public Command backCommand = new ActionCommand(Commands.cancelCommand, this);
    public Command helpCommand = new ActionCommand(Commands.backCommand, this);

    public void commandAction(Command command, Displayable displayable) {
        if (command == helpCommand) {
            step();
        } else if (command == backCommand) {
            // Rewinding to position 0 and setting moved ensures navigate starts from the first
            // page.
            position = 0;
            moved = true;
            navigate();
        }
    }

    public final void drawItem(String caption, String menuKey) {
        drawImage(caption, (Image) game.routeView.getEntry(menuKey).getImage());
    }

    public abstract void drawImage(String caption, Image image);
}
