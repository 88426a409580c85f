package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Receives command changes for a screen. updateCommand's flag sets whether the command is shown.
 */
public interface Callback2 {
    
    void removeCommand(Command command);

    void updateCommand(Command command, boolean isvisible);

    void addCommand(Command command);   

    void clearCommands();
    
}
