/*
 * Shows a grid over a list of rows. emit adds a text row, drawImage adds an image row, and
 * emitLast and reset are passed to the grid. The selected index serves as the count: getCount
 * turns the grid's -1 into 0, and getDirection returns that row's label text, or an empty string
 * for a row that is not a label. A pointer event with button 8 acts as the help command on the
 * selected item.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class ItemListScreen extends CommandScreen7 {
    private GridContainer itemList;

    public ItemListScreen() {
        itemList = new GridContainer(new ItemList(resources.getString((short) 131)), Anchor.SCREEN) {
            public final String getItemLabel(int index) {
                FormItem item;
                if ((item = getItem(index)) instanceof LabelItem) {
                    return ((LabelItem) item).text;
                }
                return "";
            }

            // Button 8 is consumed here as a help request; every other button goes to the grid's
            // own handling.
            public final boolean handlePointer(int modifiers, int button) {
                if (button == 8) {
                    ItemListScreen.this.commandAction(helpCommand, getSelected());
                    return true;
                }
                return super.handlePointer(modifiers, button);
            }

            // Returns the list's selected index, which getCount reads and maps from -1 to 0.
            public final int getColumnCount() {
                return list.selectedIndex;
            }
        };
        // Back and help are shown, then committed so they take effect together.
        itemList.showCommand(backCommand);
        itemList.showCommand(helpCommand);
        itemList.commitCommands();
    }

    public final void attach(Display display) {
        itemList.attach(display);
    }

    public final void drawImage(String name, Image image) {
        itemList.addItem(new ImageItem2(name, image), Anchor.ITEM);
    }

    /**
     * The grid shows every row of the page; the category's count does not change it.
     */
    public final void setPosition(int count) {
    }

    public final int getCount() {
        int selected;
        if ((selected = itemList.getColumnCount()) == -1) {
            return 0;
        }
        return selected;
    }

    public final String getDirection() {
        return itemList.getItemLabel(getCount());
    }

    public final void reset() {
        itemList.reset();
    }

    public final void emit(String text) {
        LabelItem label;
        (label = new LabelItem(null, text, Anchor.ITEM)).layout = 3;
        itemList.addItem(label);
    }

    public final void emitLast(String text) {
        itemList.appendText(text);
    }
}
