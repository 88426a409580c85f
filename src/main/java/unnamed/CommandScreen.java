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
	 * The main-menu commands: select opens the focused item; help, settings and exit act here;
	 * the others are offered by the menu and reach commandAction like any other command.
	 */
	public Command selectCommand = new ActionCommand(Commands.selectCommand, this);
	public Command helpCommand = new ActionCommand(Commands.helpCommand, this);
	public Command infoCommand = new ActionCommand(Commands.infoCommand, this);
	public Command settingsCommand = new ActionCommand(Commands.settingsCommand, this);
	public Command exitCommand = new ActionCommand(Commands.exitCommand, this);
	public Command languageCommand = new ActionCommand(resources.get((short) 660), Command.SCREEN, 6, this);
	public Command accountCommand = new ActionCommand(resources.get((short) 661), Command.SCREEN, 7, this);
	public Command joinGroupCommand = new ActionCommand(resources.get((short) 662), Command.SCREEN, 8, this);
	public Command demoCommand = new ActionCommand(resources.get((short) 664), Command.SCREEN, 9, this);
	public Command shareCommand = new ActionCommand(resources.get((short) 666), Command.SCREEN, 10, this);
	public Command feedbackCommand = new ActionCommand(resources.get((short) 667), Command.SCREEN, 11, this);
	public Command versionCommand = new ActionCommand(resources.get((short) 675), Command.SCREEN, 12, this);
	
	/**
	 * Open pushes a new screen onto the settings store before navigating; back returns to the
	 * menu.
	 */
	public void commandAction(Command cmd, Displayable displayable) {
		if(cmd == openCommand) {
			game.settingsStore.schedule(new PushScreen(game, storage), 0x3FFFFFFF);
			navigator.switchTo(screenId, false);
		} else if(cmd == backCommand) {
			goToMenu();
		}
		else if (cmd == helpCommand) {
			showHelp();
		} else if (cmd == settingsCommand) {
			navigator.switchTo(4, true);
		} else if (cmd == accountCommand) {
			navigator.switchTo(10, true);
		} else if (cmd == languageCommand) {
			game.entries = ImageRef.getAll();
			navigator.switchTo(35, true);
		} else if (cmd == demoCommand) {
			game.routing.save();
			navigator.switchTo(2, true);
		} else if (cmd == exitCommand) {
			navigator.finish();
		}
	}

	/**
	 * Kept in the screen cache when left.
	 */
	public boolean isAvailable() {
		return false;
	}

	/**
	 * Opens a section of the main menu: 0 search (screen 8), 1 favourites, 2 map, 3 route
	 * planner, 4 settings (screens 1 to 4), 5 services (screen 34).
	 */
	public final void openSection(short section) {
		int id;
		switch (section) {
		case 0:
			id = 8;
			break;
		case 5:
			id = 34;
			break;
		default:
			id = section;
		}
		navigator.switchTo(id, true);
	}
}
