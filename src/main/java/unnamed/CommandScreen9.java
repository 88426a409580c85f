/*
 * Abstract command listener base that gives each screen a cancel and a back ActionCommand, both
 * bound to itself.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

public abstract class CommandScreen9
  extends AbstractDispatcher implements CommandListener
{
  public Command firstCommand = new ActionCommand(Commands.cancelCommand, this);
  public Command secondCommand = new ActionCommand(Commands.backCommand, this);
}
