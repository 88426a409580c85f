/*
 * Builds the command set for a list screen. The constructor wraps named commands in ActionCommands
 * bound to this listener and groups select and next under one menu command. commandAction maps
 * each command, by identity, to one action method inherited from FavoriteMenuScreen; edit and
 * delete share showOptions. setupCommands hides every command, then shows a subset chosen by
 * canProceed, game.stepIndex and the Platform flags. Subclasses do the hiding, the showing and the
 * list clearing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The commands of the favourites list (screen 1): each command runs one of the list actions of
 * FavoriteMenuScreen on the chosen entry; FavoritesScreen supplies the list itself.
 */
public abstract class CommandMenuScreen extends FavoriteMenuScreen implements CommandListener{

    public Command backCommand;

    /**
     * Built at field initialisation, before the constructor body runs, from Commands.backCommand.
     */
    public Command okCommand = new ActionCommand(Commands.backCommand, this);

    public Command searchCommand;

    public Command saveCommand; 

    public Command editCommand; 

    public Command deleteCommand; 

    public Command cancelCommand; 

    public Command helpCommand; 

    public Command selectCommand; 

    public Command nextCommand; 

    public Command prevCommand;

    public Command menuCommand;

    public CommandMenuScreen() {
        this.searchCommand = new ActionCommand(Commands.searchCommand, this);
        this.saveCommand = new ActionCommand(Commands.saveCommand, this);
        this.editCommand = new ActionCommand(Commands.editCommand, this);
        this.deleteCommand = new ActionCommand(Commands.deleteCommand, this);
        this.cancelCommand = new ActionCommand(Commands.closeCommand, this);
        this.backCommand = new ActionCommand(Commands.cancelCommand, this);
        this.helpCommand = new ActionCommand(Commands.infoCommand, this);
        this.selectCommand = new ActionCommand(Commands.helpCommand, this);
        // next and prev take their labels from resource strings 124 and 136, as SCREEN commands
        // with priorities 50 and 51.
        this.nextCommand = new ActionCommand(resources.get((short) 124), Command.SCREEN, 50, this);
        this.prevCommand = new ActionCommand(resources.get((short) 136), Command.SCREEN, 51, this);
        Vector menuCommands = new Vector();
        menuCommands.addElement(selectCommand);
        menuCommands.addElement(this.nextCommand);
        // The group holds selectCommand and then nextCommand, labelled with resource string 703.
        this.menuCommand = new GroupCommand(resources.get((short) 703), 10, menuCommands);
    }

    /**
     * When busy, loads the city-centre category icon. Otherwise preloads an image.
     */
    public final void setBusy(final boolean busy) {
        if (busy) {
            game.routeView.getEntry("bcityCentre");
            return;
        }
        StringTable2.preload("/favorites.png");
    }

    /**
     * Compares by identity and the first match wins. Commands not listed here, menuCommand among
     * them, do nothing.
     */
    public void commandAction(Command c, Displayable dis) {
        if (c == this.backCommand) {
            goBack();
        } else if (c == this.okCommand) {
            activateSelection();
        } else if (c == this.searchCommand) {
            selectItem(true);
        } else if (c == this.saveCommand) {
            saveEntry();
        } else if (c == this.editCommand || c == this.deleteCommand) {
            showOptions();
        } else if (c == this.cancelCommand) {
            navigateTo();
        } else if (c == this.helpCommand) {
            showHelp();
        } else if (c == this.selectCommand) {
            openCurrent();
        } else if (c == this.nextCommand) {
            sendCurrent();
        } else if (c == this.prevCommand) {
            enterMode();
        }
    }

    public abstract boolean canProceed();

    /**
     * Everything is hidden first, so each call starts from the same state. When canProceed() is
     * true, only prev, help and back are shown. The list is emptied and then filled from the model.
     * Always returns true.
     */
    public final boolean setupCommands() {
        hideCommand(this.okCommand);
        hideCommand(this.searchCommand);
        hideCommand(this.saveCommand);
        hideCommand(this.editCommand);
        hideCommand(this.cancelCommand);
        hideCommand(this.menuCommand);
        hideCommand(this.selectCommand);
        hideCommand(this.nextCommand);
        hideCommand(this.prevCommand);
        hideCommand(this.helpCommand);
        hideCommand(this.backCommand);
        // menuCommand, selectCommand and nextCommand stay hidden after this method in every
        // branch.
        if (!canProceed()) {
            // A nonzero stepIndex shows ok and edit. At step 0 ok stays hidden, and search and
            // edit appear only when search is not disabled.
            if (game.stepIndex != 0) {
                showCommand(this.okCommand);
                showCommand(this.editCommand);
            } else {
                hideCommand(this.okCommand);
                if (!Platform.isSearchDisabled()) {
                    showCommand(this.searchCommand);
                    showCommand(this.editCommand);
                }
            }
            showCommand(this.saveCommand);
            // clearList runs only in this branch, after save is shown and before cancel.
            clearList();
            showCommand(this.cancelCommand);
        }
        showCommand(this.prevCommand);
        if (!Platform.isInfoDisabled()) {
            showCommand(this.helpCommand);
        }
        showCommand(this.backCommand);
        // Fills the list once the commands are in place.
        loadModel();
        return true;
    }

    public abstract void hideCommand(Command command) ;

    public abstract void showCommand(Command command) ;

    public abstract void clearList();
}
