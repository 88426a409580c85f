package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Display;

/**
 * The country chooser of the search form (screen 18, opened by the form's details command): one
 * row per top region the server offers (game.routeOptions), the current one selected. Choosing a
 * row makes it the country searched in (AbstractDispatcher.dispatch) and goes back; cancel goes
 * back unchanged.
 */
public final class SyncScreen extends CommandScreen9 {
    private Form form;
    private UserData[] regions;

    public SyncScreen() {
        // The title is string table entry 160.
        form = new Form(new ItemList(resources.getString((short) 160)), Anchor.listStyle);
        // The same command selects by tap and appears in the menu, so both paths go through
        // commandAction.
        form.setSelectCommand(secondCommand);
        form.addCommand(secondCommand);
        form.addCommand(firstCommand);
    }

    /**
     * Built again on every visit, so the rows follow the regions last received.
     */
    public final boolean isAvailable() {
        // Always available, so onShow lists the regions on every visit.
        return true;
    }

    /**
     * Lists the regions; with none received yet the list stays empty and only cancel helps.
     */
    public final void onShow() {
        form.removeAll();
        // Kept so commandAction maps the selected row to the same array that made the rows, even
        // if game.routeOptions changes meanwhile.
        regions = game.routeOptions;
        int current = 0;
        if (regions != null) {
            for (int i = 0; i < regions.length; i++) {
                form.add(new ActionButton(secondCommand, null, null, regions[i].userName, Anchor.ITEM));
                // Matched by identity; when the current region is not in the list, the first row
                // is selected.
                if (regions[i] == game.route) {
                    current = i;
                }
            }
            form.setSelectedIndex(current);
        }
    }

    public final void attach(Display display) {
        form.show(display);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == secondCommand) {
            int selected = form.getSelectedIndex();
            // Nothing selected gives -1, which is rejected like an index past the rows shown.
            if (regions != null && selected >= 0 && selected < regions.length) {
                dispatch(regions[selected]);
            }
        } else if (command == firstCommand) {
            // Cancel leaves the searched country as it was.
            navigate();
        }
    }
}
