/*
 * An abstract LCDUI command that also listens for item actions, built either from explicit values
 * or from a CommandInfo's label, type and priority.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public abstract class AbstractActionCommand extends Command implements ItemListener {

    public AbstractActionCommand(String label, int commandType, int priority) {
        super(label, commandType, priority);
    }

    public AbstractActionCommand(CommandInfo info) {
        super(info.label, info.type, info.priority);
    }
}
