package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Command that stands for a group of commands; the menu bar opens it as a sub-menu.
 */
public class GroupCommand extends Command {

    public Vector commands;

    public GroupCommand(String label, int priority, Vector commands) {
        // SCREEN type. The vector is kept as given, so later changes to it are seen through this
        // command.
        super(label, Command.SCREEN, priority);
        this.commands = commands;
    }
}
