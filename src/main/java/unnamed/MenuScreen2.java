/*
 * Base screen that creates save, cancel, action, settings, back and details commands, and sends
 * each to a handler in commandAction. Save and details call abstract hooks that subclasses supply.
 * Cancel stops the game and navigates away, and action and settings go to inherited methods.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class MenuScreen2 extends SessionController2 implements CommandListener {

	public Command actionCommand;
	public Command okCommand;
	public Command cancelCommand;
	public Command settingsCommand;
	public Command detailsCommand;

	public MenuScreen2() {
		okCommand = new ActionCommand(Commands.saveCommand, this);
		cancelCommand = new ActionCommand(Commands.cancelCommand, this);
		actionCommand = new ActionCommand(resources.get((short) 15), Command.SCREEN, 2, this);
		settingsCommand = new ActionCommand(Commands.settingsCommand, this);
		new ActionCommand(Commands.backCommand, this);
		detailsCommand = new ActionCommand(resources.get((short) 669), Command.SCREEN, 4, this);
	}

	public void commandAction(Command c, Displayable d) {
		if(c == okCommand) {
			saveAndExit();
		} else if(c == cancelCommand) {
			// Before navigating, cancel stops the game, clears its current screen and sets
			// lastTime to -1.
			game.stop();
			game.currentScreen = null;
			game.lastTime = -1L;
			navigate();
		} else if(c == actionCommand) {
			showOverlay();
		} else if(c == settingsCommand) {
			goToMenu();
		} else if(c == detailsCommand) {
			showDetails();
		}
	}

	public abstract void saveAndExit();

	public abstract void showDetails();
}
