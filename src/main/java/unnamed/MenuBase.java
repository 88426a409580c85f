package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Base of the list-menu screens: the title shown over the list and the command slots the menu
 * uses (the select command, left and right soft keys and an extra menu command).
 */
public abstract class MenuBase extends BaseScreen implements CommandListener {

    public String title;
    public Command command;
    public Command leftCommand;
    public Command rightCommand;
    public Command extraCommand;

    /**
     * Every menu gets back, back-action and exit commands; command, the select command, is not set
     * here.
     */
    public MenuBase() {
        this.title = resources.get((short) 652);
        this.leftCommand = new ActionCommand(Commands.backCommand, this);
        this.rightCommand = new ActionCommand(Commands.backAction, this);
        this.extraCommand = new ActionCommand(Commands.exitAction, this);
    }

    public boolean isAvailable() {
        return true;
    }
}
