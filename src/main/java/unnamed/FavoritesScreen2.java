/*
 * Abstract favorites page that creates only cancelCommand; selectCommand is left for a subclass to
 * set, and commandAction opens the selected entry on it and closes on cancel. canGoBack loads the
 * favorites image and looks up an entry before deferring to the parent.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class FavoritesScreen2 extends PageBase implements CommandListener {
    public Command selectCommand;
    public Command cancelCommand = new ActionCommand(Commands.cancelCommand, this);

    public final boolean canGoBack() {
        StringTable2.loadImage("/favorites.png");
        game.routeView.getEntry("bcityCentre");
        return super.canGoBack();
    }

    public final boolean isAvailable() {
        return super.isAvailable();
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == selectCommand) {
            openSelected();
        } else if (command == cancelCommand) {
            close();
        }
    }

}
