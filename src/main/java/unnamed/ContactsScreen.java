package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The "what" picker of the search form (screen 11, back to 8): a free-text row that opens the
 * text entry (screen 32), the recent searches, then the options the server offers. Picking a row
 * is TreeBrowser.selectItem.
 */
public final class ContactsScreen extends TreeBrowser implements CommandListener {
    private Form form;
    /**
     * Wraps the shared commands with this screen as listener, so the dispatcher hands them to
     * commandAction here.
     */
    private Command selectCommand = new ActionCommand(Commands.selectCommand, this);
    private Command backCommand = new ActionCommand(Commands.backCommand, this);

    public ContactsScreen() {
        form = new Form(new ItemList(resources.getString((short) 15)), Anchor.listStyle);
        form.setSelectCommand(selectCommand);
        form.addCommand(backCommand);
    }

    /**
     * Built again on every visit, so the recent list it copied at construction is current.
     */
    public final boolean isAvailable() {
        return true;
    }

    public final void attach(Display display) {
        form.show(display);
    }

    /**
     * Starts the rows with the fixed free-text row (text, optional value); onShow calls it first,
     * so a second showing of the same screen starts over.
     */
    public final void onSelect(String text, String value) {
        form.removeAll();
        // Counts the free-text row, which is always row 0.
        itemCount = 1;
        form.add(new ActionButton(selectCommand, null, value, text, Anchor.ITEM));
        form.setSelectedIndex(0);
    }

    public final void addItem(SessionInfo sessionInfo) {
        form.add(new ActionButton(selectCommand, null, sessionInfo.title, sessionInfo.name, Anchor.ITEM));
    }

    public final int readSelection() {
        int selected = form.getSelectedIndex();
        // With no selection the free-text row, row 0, is read.
        return selected < 0 ? 0 : selected;
    }

    public void commandAction(Command command, Displayable displayable) {
        // Compared by identity with this screen's own wrappers, not with the shared commands.
        if (command == selectCommand) {
            selectItem();
        } else if (command == backCommand) {
            navigate();
        }
    }
}
