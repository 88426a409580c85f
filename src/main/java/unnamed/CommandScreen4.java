/*
 * Routes the screen's two commands: the cancel-type primary command calls disconnect, the
 * secondary command calls connectSelected, and any other command is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class CommandScreen4 extends DeviceSearchScreen implements CommandListener {
  public Command primaryCommand = new ActionCommand(CommandScreen4.resources.getString((short) 123), Command.CANCEL, 1, this);
  public Command secondaryCommand;

  public void commandAction(Command command, Displayable displayable) {
    if (command == primaryCommand) {
      disconnect();
    } else if (command == secondaryCommand) {
      connectSelected();
    }
  }
}
