package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Menu view that keeps a focus model as its first entry and swaps the commands and items of the
 * shown menu.
 */
public final class MenuForm extends MenuView {
    /**
     * Kept out of removal by markForRemoval, so it survives item clears.
     */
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
     * The menu is always added to the focus model; it is only applied when visible is true.
     */
    public final void setMenu(ListEntry menu, boolean visible) {
        focusModel.addItem(menu, visible);
        if (visible) {
            applyMenu(menu);
        }
    }

    /**
     * Commands of the previous menu are detached before the new ones are attached, so commands
     * never pile up across switches.
     */
    public final void applyMenu(ListEntry menuForm) {
        CommandHandler callback2 = this.commandHandler;
        Command[] command_array;
        int command_array_index;
        if (currentMenu != null && (command_array = currentMenu.commands) != null) {
            command_array_index = 0;

            while (command_array_index < command_array.length) {
                callback2.removeCommand(command_array[command_array_index]);
                command_array_index += 1;
            }
        }

        if (menuForm != null) {
            command_array = menuForm.commands;
            if (command_array != null) {
                command_array_index = 0;

                while (command_array_index < command_array.length) {
                    callback2.addCommand(command_array[command_array_index]);
                    command_array_index += 1;
                }
            }

            // This call clears the items and puts the focus model back first, before the new
            // items are appended.
            removeFocusedCommands();
            Widget[] widget_array = menuForm.getItems();
            if (widget_array != null) {
                command_array_index = 0;

                while (command_array_index < widget_array.length) {
                    appendItem(widget_array[command_array_index]);
                    command_array_index += 1;
                }

                // Only runs when the menu has items; selection starts at the first item.
                selectIndex(0);
            }
        }

        currentMenu = menuForm;
        // Runs even when menuForm is null, which leaves no menu commands attached.
        callback2.refreshCommands();
    }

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

    /**
     * Keys go to the focus model unless a focusable item other than the focus model is selected;
     * the base class also gets them when the focus model does not handle them.
     */
    public final void onKeyPressed(int keyCode) {
        boolean isFocusable;
        Widget selectedItem = getItem(selectedIndex);
        if (selectedItem != focusModel && selectedItem.isFocusable()) {
            isFocusable = true;
        } else {
            isFocusable = false;
        }

        if (isFocusable || !focusModel.handleKeyPressed(keyCode)) {
            super.onKeyPressed(keyCode);
        }
    }

    /**
     * Same routing as onKeyPressed, for key release.
     */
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
