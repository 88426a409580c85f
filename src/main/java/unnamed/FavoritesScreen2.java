package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Favorites screen that confirms on select and closes on cancel.
 */
public abstract class FavoritesScreen2 extends PageBase implements CommandListener {
    public Command selectCommand;
    public Command cancelCommand = new ActionCommand(Commands.cancelCommand, this);

    public final boolean openFavorites() {
        // The returned image is not kept.
        StringTable2.loadImage("/favorites.png");
        Bookmarks bookmarks;
        (bookmarks = game.bookmarks).select("bcityCentre");
        return super.openFavorites();
    }

    public final boolean checkReady() {
        return super.checkReady();
    }

    public void commandAction(Command commandAction_cmd, Displayable commandAction_displayable) {
        if (commandAction_cmd == selectCommand) {
            confirmSelection();
        } else if (commandAction_cmd == cancelCommand) {
            close();
        }
    }

}
