/*
 * Abstract screen base that adds a cancel-type back command, labelled from resource string 123,
 * and calls cancel() when that command fires.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class CommandScreen6 extends ErrorHandler
    implements CommandListener
{
    public Command    backCommand =
        new ActionCommand(resources.getString((short) 123),
                          Command.CANCEL, 1, this);

    public void commandAction(final Command cmd, final Displayable displayable) {
        
        // This is an identity check, so only this exact command instance triggers cancel; any
        // other command is ignored here.
        if (cmd == this.backCommand) {
            
            this.cancel();
        }
    }
}
