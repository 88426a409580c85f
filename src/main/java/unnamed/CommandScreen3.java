/*
 * Base for screens that own five commands and send each one to its own abstract handler. The
 * constructor builds four commands from shared Commands entries and a fifth, a SCREEN-type command
 * labelled from resources entry 138, each bound to this screen. commandAction compares the
 * incoming command by reference with the fields and calls the matching on* method, so subclasses
 * supply behaviour only through these five hooks.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class CommandScreen3 extends Screen implements CommandListener {
    public Command leftCommand;
    public Command rightCommand;
    public Command middleCommand;
    public Command exitCommand;
    public Command optionsCommand;

    public CommandScreen3() {
        this.leftCommand = new ActionCommand(Commands.selectCommand, this);
        this.rightCommand = new ActionCommand(Commands.okCommand, this);
        this.middleCommand = new ActionCommand(Commands.infoCommand, this);
        this.exitCommand = new ActionCommand(Commands.cancelCommand, this);
        this.optionsCommand = new ActionCommand(CommandScreen3.resources.getString((short)138), Command.SCREEN, 1, this);
    }

    /**
     * Matches by reference, not by label, so any command that is not one of the five field objects
     * does nothing.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == this.exitCommand) {
            this.onExit();
        } else if (command == this.optionsCommand) {
            this.onOptions();
        } else if (command == this.leftCommand) {
            this.onLeft();
        } else if (command == this.rightCommand) {
            this.onRight();
        } else if (command == this.middleCommand) {
            this.onMiddle();
        }

    }

    public abstract void onExit();

    public abstract void onOptions();

    public abstract void onLeft();

    public abstract void onRight();

    public abstract void onMiddle();
}
