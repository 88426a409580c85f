/*
 * Viewer for results on a grid, with three pages. Page 0 lists the values entries as id and kind,
 * or a no-results note. Page 1 shows the store text, and page 2 lists the transport strings.
 * showPage rebuilds the rows and commands for a page. commandAction calls it again after the
 * inherited handler runs for the first or third command, showing whatever page is current. As the
 * grid's overlay, test maps mode 8 to the main command of each page.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ResultScreen extends MenuScreen3 implements IntPairPredicate {
    private GridContainer viewer;
    private TextList itemList;

    public ResultScreen() {
        viewer = new GridContainer(new ItemList(""), Anchor.SCREEN);
        itemList = new TextList(true, Anchor.LIST);
        showPage(0);
        // This screen becomes the grid's overlay, whose test method maps mode 8 to the page's main
        // command.
        viewer.overlay = this;
    }

    private void addEntries() {
        for (int i = 0; i < values.length; i++) {
            LabelItem label;
            (label = new LabelItem(null, new StringBuffer().append(values[i].id).append("\n").append(values[i].kind).toString(), Anchor.TEXT)).layout = 3;
            itemList.add(label);
        }
    }

    public final void attach(Display display) {
        viewer.attach(display);
    }

    public final boolean isSelectable() {
        return true;
    }

    public final void commandAction(Command command, Displayable displayable) {
        super.commandAction(command, displayable);
        // The page is rebuilt only after the inherited handler has run, so it reflects what that
        // handler set.
        if (command == firstCommand || command == thirdCommand) {
            showPage(page);
        }
    }

    /**
     * Returns true for every mode-8 event, even on an empty page 0 where no command runs, so the
     * event counts as consumed; other modes return false.
     */
    public final boolean test(int button, int mode) {
        if (mode == 8) {
            switch (page) {
                case 0:
                    if (values == null || values.length == 0) {
                        break;
                    }
                    commandAction(firstCommand, GridContainer.getSelected());
                    break;
                case 1:
                    commandAction(thirdCommand, GridContainer.getSelected());
                    break;
                case 2:
                    commandAction(cancelCommand, GridContainer.getSelected());
            }
            return true;
        }
        return false;
    }

    public final int getSelectedIndex() {
        return itemList.selectedIndex;
    }

    private void addInfo(String string) {
        LabelItem label = new LabelItem(null, string, Anchor.INFO);
        itemList.add(label);
    }

    private void addItem(String string) {
        LabelItem label;
        (label = new LabelItem(null, string, Anchor.TEXT)).layout = 3;
        itemList.add(label);
    }

    private void showPage(int i) {
        itemList.clear();
        switch (i) {
            case 0:
                viewer.appendText(resources.getString((short) 391));
                // With no results, only the cancel command is offered next to the note.
                if (values == null || values.length == 0) {
                    addInfo(resources.getString((short) 390));
                    viewer.setList(itemList);
                    viewer.showCommand(cancelCommand);
                } else {
                    viewer.setList(itemList);
                    viewer.showCommand(firstCommand);
                    viewer.showCommand(secondCommand);
                    viewer.showCommand(backCommand);
                    addEntries();
                }
                break;
            case 1:
                viewer.appendText(resources.getString((short) 391));
                addInfo(store);
                // Pages 1 and 2 register all four navigation commands, then show their own
                // command.
                addNavCommands();
                viewer.showCommand(thirdCommand);
                break;
            case 2:
                viewer.appendText(resources.getString((short) 416));
                for (int index = 0; index < transport.length; index++) {
                    addItem(transport[index]);
                }
                addNavCommands();
                viewer.showCommand(cancelCommand);
        }
        // Commit and refresh follow every page so that its commands and rows appear together.
        viewer.commitCommands();
        viewer.refresh();
    }

    private void addNavCommands() {
        viewer.registerCommand(cancelCommand);
        viewer.registerCommand(firstCommand);
        viewer.registerCommand(thirdCommand);
        viewer.registerCommand(secondCommand);
    }
}
