/*
 * Base screen that routes its commands by identity: primaryCommand goes to onConfirm, cancel to
 * goBack and help to showInfo.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class CommandScreen11 extends BaseScreen implements CommandListener {
    
    /**
     * Not set here. Until a subclass assigns it, it is null, and the first test in commandAction
     * can only match a null command.
     */
    public Command primaryCommand;
    public Command cancelCommand = Commands.cancelCommand;
    public Command helpCommand = Commands.infoCommand;
    
    public CommandScreen11() {
        // Replaces the field initialisers with ActionCommand wrappers bound to this listener, so
        // commandAction compares against the wrappers.
        cancelCommand = new ActionCommand(Commands.cancelCommand, this);
        helpCommand = new ActionCommand(Commands.infoCommand, this);
    }
    
    public abstract void onConfirm();
    
    public void commandAction(Command command, Displayable screen) {
        if (command == primaryCommand) {
            onConfirm();
        } else if (command == cancelCommand) {
            goBack();
        } else if (command == helpCommand) {
            showInfo();
        }
    }

    public abstract void showInfo();
}
