package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Base of the result-list screen: the title and footer rows, the range of section headers
 * (firstIndex..lastIndex) and the commands the rows carry.
 */
public abstract class ListScreen extends BaseScreen {

    public Widget titleItem;
    public Widget footerItem;
    /** Settings whose mode picks the row commands (0: select/left/right, else info/right). */
    public NavigationSettings form = game;
    public int firstIndex = -1;
    public int lastIndex = -1;
    public Command selectItem;
    public Command leftCommand;
    public Command rightCommand;
    public Command infoCommand;
    public Command detailCommand;
    public Command extraCommand;
    public Command markCommand;

    public boolean isAvailable() {
        return false;
    }
}
