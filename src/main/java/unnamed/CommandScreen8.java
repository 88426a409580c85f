/*
 * An input screen base with an edit command and a cancel command, both listening on itself: cancel
 * goes back, and edit passes the subclass's getValue result to submitValue.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class CommandScreen8 extends ValueInputScreen
    implements CommandListener
{

    public CommandScreen8()
    {
        // Both commands get this screen as their listener, so commandAction receives them.
        submitCommand = new ActionCommand(Commands.editCommand, this);
        backCommand = new ActionCommand(Commands.cancelCommand, this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // Commands are matched by identity, and any other command is ignored.
        if(command == backCommand)
        {
            goBack();
            return;
        }
        if(command == submitCommand)
            submitValue(getValue());
    }

    public abstract String getValue();

    public Command submitCommand;
    public Command backCommand;
}
