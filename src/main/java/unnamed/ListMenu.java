/*
 * A list screen that keeps its entries in a Form whose labels are taken from ActionButton text.
 * addItem picks each button's commands from the form's stepIndex, touch support and the flags
 * stored by setFlags, so setFlags must be called before the items it should affect are added.
 * Section headers from addCommandItem are disabled buttons whose positions are recorded in the
 * inherited firstIndex and lastIndex.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class ListMenu extends ListScreen {
    private int flags;
    private Form items;

    public ListMenu() {
        // The anonymous Form reports a button's text as its label and an empty string for any
        // other widget; getSelectedLabel relies on this.
        this.items = new Form(new ItemList(ListMenu.resources.getString((short) 131)), Anchor.listStyle) {
            public final String getLabelAt(int index) {
                Widget widget;
                return (widget = this.getItemAt(index)) instanceof ActionButton ? ((ActionButton)widget).text : "";
            }
        };
        // Title and footer are added as fixed entries, and the back command is attached to the
        // form itself.
        this.items.addFixed(ListMenu.this.titleItem);
        this.items.addFixed(ListMenu.this.footerItem);
        this.items.addCommand(this.backCommand);
    }

    public final void attach(Display display) {
        this.items.show(display);
    }

    /**
     * The commands depend on the planner step and on touch support; without commands only select is
     * attached. Flag 4 adds the extra command and flag 2 the mark command, both only for items
     * with commands.
     */
    public final void addItem(String text, Image image, boolean withCommands) {
        ActionButton button = new ActionButton(null, image, null, text, true, Anchor.itemStyle);
        if (withCommands) {
            if (this.form.stepIndex == 0) {
                if (Platform.isTouchDevice()) {
                    button.setCommand(this.selectItem);
                } else {
                    button.setCommand(this.leftCommand);
                    button.addCommand(this.rightCommand);
                }
            } else {
                button.setCommand(this.infoCommand);
                button.addCommand(this.rightCommand);
            }

            // Every item with commands gets the detail command, whatever the step.
            button.addCommand(this.detailCommand);
        } else {
            button.setCommand(this.selectItem);
        }

        if ((this.flags & 4) == 4 && withCommands) {
            button.addCommand(this.extraCommand);
        }

        if ((this.flags & 2) == 2 && withCommands) {
            button.addCommand(this.markCommand);
        }

        this.items.add(button);
    }

    public final int getSelectedIndex() {
        int selected;
        // With nothing selected (-1), index 0 is returned, so getSelectedLabel reads the first
        // entry.
        return (selected = this.items.getSelected()) == -1 ? 0 : selected;
    }

    public final String getSelectedLabel() {
        return this.items.getLabelAt(this.getSelectedIndex());
    }

    public final void clearItems() {
        this.items.clear();
    }

    public final void addPlainItem(String text) {
        // A plain item carries only the info command, with no image.
        ActionButton button = new ActionButton(this.infoCommand, null, null, text, Anchor.itemStyle);
        this.items.add(button);
    }

    public final void removeItem(String text) {
        this.items.remove(text);
    }

    public final void addCommandItem(String text) {
        ActionButton button;
        (button = new ActionButton(null, null, null, text, Anchor.sectionStyle)).disabled = true;
        this.items.add(button);
        // The first section header sets firstIndex, and each later one overwrites lastIndex, so
        // headers at 0, 4 and 9 leave firstIndex 0 and lastIndex 9.
        if (super.firstIndex == -1) {
            super.firstIndex = this.items.size() - 1;
        } else {
            super.lastIndex = this.items.size() - 1;
        }

    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }
}
