/*
 * A MapScreen2 whose command primitives all act on the shared MidpCanvas menu, with swaps made
 * through Commands.addCommandPair. It sets the canvas-wide menu flag after attaching, and clears
 * it before the superclass isAvailable runs. It also rebuilds the Zoom group on demand and handles
 * key -5.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class ZoomScreen extends MapScreen2 {
    public final void addCommand(Command command) {
        this.menu.addCommand(command);
    }

    public final void removeCommand(Command command) {
        this.menu.removeCommand(command);
    }

    public final void swapCommands(Command first, Command second) {
        Commands.addCommandPair(this.menu, first, second);
    }

    public final void refreshMenu() {
        this.menu.refresh();
    }

    public final void attach(Display screen) {
        super.attach(screen);
        MidpCanvas.setMenuActive(true);
    }

    public final boolean isAvailable() {
        MidpCanvas.setMenuActive(false);
        return super.isAvailable();
    }

    /**
     * Builds a new Zoom group each call and puts it in the menu in place of the last one. The else
     * branch removes an item the new vector never held.
     */
    public final void setZoomMenu(boolean includeItem) {
        Vector items;
        (items = new Vector()).addElement(this.zoomInMenuCommand);
        items.addElement(this.zoomOutMenuCommand);
        if(includeItem) {
            items.addElement(this.zoomInItem);
        } else {
            items.removeElement(this.zoomInItem);
        }

        // The previous group is removed first, so the menu holds only the newest one.
        this.removeCommand(this.zoomMenu);
        this.zoomMenu = new GroupCommand("Zoom", 16, items);
        this.addCommand(this.zoomMenu);
    }

    public final boolean test(int keyCode, int gameAction) {
        // Key -5 is always claimed. Step index 1 or 2 opens the selected item as settingsCommand
        // does. Index 0 without a selection runs the menu's default command, and any other index
        // does nothing.
        if(keyCode == -5) {
            int backMode;
            if((backMode = game.stepIndex) != 0) {
                switch(backMode) {
                    case 1:
                        game.enabled = false;
                        game.openItem(this.display.selectedItem());
                        navigator.switchTo(3, false);
                        break;
                    case 2:
                        game.openAltItem(this.display.selectedItem());
                        navigator.switchTo(3, false);
                        break;
                    default:
                        break;
                }
            } else if(!this.display.hasSelection()) {
                this.commandAction(((KeyMapper)this.menu).defaultCommand, null);
            }

            return true;
        } else {
            return super.test(keyCode, gameAction);
        }
    }
}
