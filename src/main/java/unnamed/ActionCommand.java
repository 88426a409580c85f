package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * LCDUI command that remembers the listener it belongs to, so the command dispatcher can hand it
 * on. It is built directly or copied from a shared command of the Commands table.
 */
public class ActionCommand extends Command {

    /**
     * The listener this command is handed to; fixed when the command is built.
     */
    public final CommandListener listener;

    /**
     * Label, type and priority go to the LCDUI command unchanged.
     */
    public ActionCommand(String label, int commandType, int priority, CommandListener listener) {
        super(label, commandType, priority);
        this.listener = listener;
    }

    /**
     * Copies label, type and priority of the template; the copy is a new command, so screens tell
     * their own commands apart by identity.
     */
    public ActionCommand(Command template, CommandListener listener) {
        this(template.getLabel(), template.getCommandType(), template.getPriority(), listener);
    }
}
