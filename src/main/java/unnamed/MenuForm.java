/*
 * Menu view that keeps a SelectionList focus model as its first item and adds menus to it through
 * setMenu. applyMenu makes one menu current: it swaps the previous menu's commands on the
 * CommandHandler for the new menu's, then rebuilds the items behind the focus model. Key presses
 * go to the focus model first, unless a focusable item other than it is selected.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class MenuForm extends MenuView {
    private SelectionList focusModel = new SelectionList(null);
    private ListEntry currentMenu;

    public MenuForm(CommandHandler callback, ItemStyle style) {
        super(callback, style);
        appendItem(focusModel);
    }

    public final void setMenu(ListEntry menu) {
        setMenu(menu, false);
    }

    /**
     * Only a visible menu is applied at once; otherwise it is just added to the focus model.
     */
    public final void setMenu(ListEntry menu, boolean visible) {
        focusModel.addItem(menu, visible);
        if (visible) {
            applyMenu(menu);
        }
    }

    public final void applyMenu(ListEntry menu) {
        CommandHandler handler = this.commandHandler;
        Command[] commands;
        int i;
        // The old menu's commands are removed first, so commands from successive menus do not pile
        // up on the handler.
        if (currentMenu != null && (commands = currentMenu.commands) != null) {
            i = 0;

            while (i < commands.length) {
                handler.removeCommand(commands[i]);
                i += 1;
            }
        }

        if (menu != null) {
            commands = menu.commands;
            if (commands != null) {
                i = 0;

                while (i < commands.length) {
                    handler.addCommand(commands[i]);
                    i += 1;
                }
            }

            // This call clears the items and puts the focus model back first, before the new
            // items are appended.
            removeFocusedCommands();
            Widget[] items = menu.getItems();
            if (items != null) {
                i = 0;

                while (i < items.length) {
                    appendItem(items[i]);
                    i += 1;
                }

                // Index 0 is the re-appended focus model; when the menu has no items, nothing is
                // selected anew.
                selectIndex(0);
            }
        }

        currentMenu = menu;
        // Runs even when menu is null, which leaves no menu commands attached.
        handler.refreshCommands();
    }

    /**
     * The focus model is refused here, so clearing the items through this path keeps it.
     */
    public final synchronized void markForRemoval(Widget widget) {
        if (widget != focusModel) {
            super.markForRemoval(widget);
        }
    }

    public final synchronized void removeFocusedCommands() {
        super.removeFocusedCommands();
        focusModel.setSelection(0, 0);
        appendItem(focusModel);
    }

    public final void onKeyPressed(int keyCode) {
        boolean isFocusable;
        Widget selectedItem = getItem(selectedIndex);
        if (selectedItem != focusModel && selectedItem.isFocusable()) {
            isFocusable = true;
        } else {
            isFocusable = false;
        }

        // With a focusable item selected, the focus model never sees the key; otherwise super gets
        // the key only if the focus model leaves it unhandled.
        if (isFocusable || !focusModel.handleKeyPressed(keyCode)) {
            super.onKeyPressed(keyCode);
        }
    }

    public final void onKeyReleased(int keyCode) {
        boolean isFocusable;
        Widget selectedItem = getItem(selectedIndex);
        if (selectedItem == focusModel || !selectedItem.isFocusable()) {
            isFocusable = false;
        } else {
            isFocusable = true;
        }
        if (isFocusable || !focusModel.handleKeyReleased(keyCode)) {
            super.onKeyReleased(keyCode);
        }
    }
}
