/*
 * Abstract screen that creates five ActionCommands bound to itself and dispatches them in
 * commandAction: cancel closes, return goes back, next and ok both end in the subclass's
 * onConfirm, and help shows help. Any other command is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class CommandScreen5 extends BaseScreen implements CommandListener {

    public Command backCommand = new ActionCommand(Commands.returnCommand, this);

    public Command exitCommand = new ActionCommand(Commands.cancelCommand, this);

    public Command okCommand = new ActionCommand(Commands.okCommand, this);

    public Command nextCommand = new ActionCommand(Commands.nextCommand, this);

    public Command helpCommand = new ActionCommand(Commands.helpCommand, this);

    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) close();
        else if (command == backCommand) goBack();
        else if (command == nextCommand || command == okCommand) onConfirm();
        else if (command == helpCommand) showHelp();
    }

    public abstract void onConfirm();

}
