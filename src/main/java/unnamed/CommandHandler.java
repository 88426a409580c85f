package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Receives command changes for a screen. showCommand's flag sets whether the command is shown.
 */
public interface CommandHandler {
    
    void removeCommand(Command command);

    /**
     * Passing false takes the command away, so one call can both show and hide.
     */
    void showCommand(Command command, boolean visible);

    void addCommand(Command command);   

    void clearCommands();

    /**
     * Adds the primary command of the selected item; with the flag set it becomes the default
     * command.
     */
    void addCommand(Command command, boolean primary);

    /** Shows the changed command set. */
    void refresh();

    /**
     * Both defaults only call refresh, so an implementer that overrides refresh alone covers all
     * three.
     */
    default void refreshCommands() {
        refresh();
    }

    default void notifyUpdate() {
        refresh();
    }
    
}
