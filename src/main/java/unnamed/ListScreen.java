package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Base of the hit list (screen 12, ListMenu): puts the rows, section headings and paging rows of
 * RecordListController on the list the subclass shows, under two fixed rows (titleItem, the page
 * header, and footerItem, the list's name). A hit row carries the commands: select (step: a paging
 * row turns the page, a hit gets the action of game.stepIndex), left and right (the hit as route
 * destination or origin), info (as select), detail (the hit's details), extra (send it) and mark
 * (show it on the map). Back leaves the list.
 */
public abstract class ListScreen extends RecordListController implements CommandListener {

    /** The rows above the first list row: titleItem and footerItem. */
    private static final int FIXED_ROWS = 2;

    /**
     * The two fixed rows are disabled buttons, so they can't be chosen as hits.
     */
    public Widget titleItem = createLine();
    public Widget footerItem = createLine();
    /** Settings whose planner step picks the row commands (0: select/left/right, else info/right). */
    public NavigationSettings form = game;
    /** Row indexes (fixed rows counted) of the first and the last section heading; -1 for none. */
    public int firstIndex = -1;
    public int lastIndex = -1;
    public Command selectItem = new ActionCommand(Commands.selectCommand, this);
    public Command leftCommand = new ActionCommand(resources.get((short) 686), Command.SCREEN, 1, this);
    public Command rightCommand = new ActionCommand(resources.get((short) 687), Command.SCREEN, 2, this);
    public Command infoCommand = new ActionCommand(Commands.infoCommand, this);
    public Command detailCommand = new ActionCommand(resources.get((short) 669), Command.SCREEN, 3, this);
    public Command extraCommand = new ActionCommand(resources.get((short) 666), Command.SCREEN, 4, this);
    public Command markCommand = new ActionCommand(resources.get((short) 218), Command.SCREEN, 5, this);
    public Command backCommand = new ActionCommand(Commands.backCommand, this);

    public ListScreen() {
        // Hits can be sent and shown on the map.
        setFlags(2 | 4);
    }

    private static Widget createLine() {
        // All five descriptions are null; the text comes later through setHeader or setFooter.
        ActionButton line = new ActionButton(null, null, null, null, true, Anchor.INFO);
        line.disabled = true;
        return line;
    }

    public abstract void addItem(String text, Image image, boolean withCommands);

    public abstract int getSelectedIndex();

    public abstract String getSelectedLabel();

    public abstract void clearItems();

    public abstract void addPlainItem(String text);

    public abstract void addCommandItem(String text);

    public abstract void setFlags(int flags);

    /**
     * A hit row: its text (or its name), the second line and the distance after it; only a loaded
     * hit carries the hit commands.
     */
    public final void addRow(String title, String text, String cursor, String info, boolean toSettings) {
        StringBuffer row = new StringBuffer();
        // Without a title, info stands first. "Home", "Main St" and "2 km" give "Home, Main St (2
        // km)".
        row.append(title != null ? title : (info != null ? info : ""));
        if (text != null) {
            row.append(", ").append(text);
        }
        if (cursor != null) {
            row.append(" (").append(cursor).append(')');
        }
        // toSettings decides whether the row carries the hit commands.
        addItem(row.toString(), null, toSettings);
    }

    /**
     * A section heading; Stepper counts the headings above the selected row by their list index.
     */
    public final void showTitle(String title) {
        addCommandItem(title);
        // Stepper counts in list rows, not counting the fixed rows. A firstIndex of 5 gives 3, and
        // -1 stays -1.
        this.lowerBound = this.firstIndex < 0 ? -1 : this.firstIndex - FIXED_ROWS;
        this.upperBound = this.lastIndex < 0 ? -1 : this.lastIndex - FIXED_ROWS;
    }

    /** The list shows no progress. */
    public final void setProgress(int percentage) {
    }

    public final void setHeader(String text) {
        ((ActionButton) this.titleItem).setValue(text);
    }

    public final void setFooter(String text) {
        ((ActionButton) this.footerItem).setValue(text);
    }

    public final String getDirection() {
        return getSelectedLabel();
    }

    /** The selected row's index below the fixed rows. */
    public final int getCount() {
        // Rows 0 and 1 are the fixed rows. Selecting one of them gives 0, like the first list row.
        return Math.max(0, getSelectedIndex() - FIXED_ROWS);
    }

    public final void reset() {
        clearItems();
        this.firstIndex = -1;
        this.lastIndex = -1;
        // The bounds are cleared with the indexes, so no heading of the old list is counted.
        this.lowerBound = -1;
        this.upperBound = -1;
    }

    public final void emit(String direction) {
        addPlainItem(direction);
    }

    public final void emitLast(String direction) {
        addPlainItem(direction);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Select and info do the same: both step.
        if (command == this.selectItem || command == this.infoCommand) {
            step();
        } else if (command == this.leftCommand) {
            // left passes false to useAsDestination; right takes the hit as origin.
            useAsDestination(false);
        } else if (command == this.rightCommand) {
            useAsOrigin();
        } else if (command == this.detailCommand) {
            selectCurrent();
        } else if (command == this.extraCommand) {
            sendCurrent();
        } else if (command == this.markCommand) {
            showCurrentOnMap();
        } else if (command == this.backCommand) {
            navigate();
        }
    }
}
