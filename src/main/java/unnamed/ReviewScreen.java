package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The match list of a search (screen 27, shown when the search request of phase 0 came back):
 * ten matches a page with back and forward rows (ListScreen2/Stepper). Choosing a match selects
 * it in the pending request and fetches its hits (phase 1, screen 13, then the result list 12);
 * back resets the paging and leaves.
 */
public final class ReviewScreen extends ListScreen2 implements CommandListener {
    private Form form;
    private Command selectCommand = new ActionCommand(Commands.selectCommand, this);
    private Command backCommand = new ActionCommand(Commands.backCommand, this);

    public ReviewScreen() {
        form = new Form(new ItemList(resources.getString((short) 54)), Anchor.listStyle);
        form.setSelectCommand(selectCommand);
        form.addCommand(selectCommand);
        form.addCommand(backCommand);
    }

    public final void attach(Display display) {
        form.show(display);
    }

    /**
     * Called before the rows of a page: the title is the request's list title and the message line
     * the number of hits the server lists for the request's category, when it has one.
     */
    public final void setPosition(int count) {
        if (listModel != null && listModel.title != null) {
            form.setTitle(listModel.title);
        }
        // Zero or fewer hits leave the message line empty rather than showing "0".
        form.setMessage(count > 0 ? String.valueOf(count) : null);
    }

    /**
     * A match row: its text, under its own label or the category's default text.
     */
    public final void drawItem(String text, String label) {
        form.add(new ActionButton(selectCommand, null, label, text, Anchor.ITEM));
    }

    /**
     * The selected row, 0 when none is.
     */
    public final int getCount() {
        // With nothing selected the index is negative, and 0 makes getDirection() read the first
        // row instead.
        int selected = form.getSelectedIndex();
        return selected < 0 ? 0 : selected;
    }

    /**
     * The text of the selected row; Stepper compares it with the back and forward rows.
     */
    public final String getDirection() {
        return form.getLabelAt(getCount());
    }

    public final void reset() {
        form.removeAll();
    }

    /**
     * A back or forward row.
     */
    public final void emit(String direction) {
        form.add(new ActionButton(selectCommand, null, null, direction, true, Anchor.BUTTON));
    }

    /**
     * A closing text line, not selectable.
     */
    public final void emitLast(String direction) {
        ActionButton line = new ActionButton(null, null, null, direction, true, Anchor.INFO);
        // Disabled so that choosing the closing line cannot start a step.
        line.disabled = true;
        form.add(line);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Matches and back or forward rows share one command; step() tells them apart by the
        // selected row's text.
        if (command == selectCommand) {
            step();
        } else if (command == backCommand) {
            // The paging returns to the first position before the screen is left, so the next
            // search starts on page one.
            position = 0;
            moved = true;
            navigate();
        }
    }
}
