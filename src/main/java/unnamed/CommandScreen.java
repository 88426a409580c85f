package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

// Handles Commands
public abstract class CommandScreen extends BaseScreen implements CommandListener {

	/**
	 * Both commands report back to this screen as their listener.
	 */
	public Command openCommand = new ActionCommand(Commands.open, this);
	public Command backCommand = new ActionCommand(Commands.back, this);
	
	/**
	 * Open pushes a new screen onto the settings store before navigating; back returns to the
	 * menu.
	 */
	public void commandAction(Command cmd, Displayable displayable) {
		if(cmd == openCommand) {
			PushScreen opt = new PushScreen(game, storage);
			game.settingsStore.push(opt, 0x3FFFFFFF);
			navigator.switchTo(screenId, false);
		} else if(cmd == backCommand) {
			goToMenu();
		}
	}
}
