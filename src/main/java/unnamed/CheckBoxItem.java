/*
 * A list row that draws a two-state checkbox image beside a label. Its command is whichever of two
 * commands matches the current state. Firing that command calls toggle, which flips the state,
 * swaps the command in the owner's command bar and then notifies the listener. setChecked changes
 * the state and the item's own command, but it neither touches the bar nor notifies anyone.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckBoxItem extends Widget {
    private static final Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final Image checkboxImage = Widget.loadImage("/checkbox.png");
    private String label;
    public boolean checked;
    private Command checkedCommand;
    private Command uncheckedCommand;
    /**
     * Handed to toggle by both commands when they fire. It may be null, and toggle then skips the
     * notification.
     */
    private ItemListener listener;

    public CheckBoxItem(ItemListener listener, String uncheckedText, String checkedText, String label, boolean checked) {
        this(listener, uncheckedText, checkedText, label, checked, null);
    }

    private CheckBoxItem(ItemListener listener, String uncheckedText, String checkedText, String label, boolean checked, ItemStyle style) {
        super(null, style);
        this.label = label;
        this.checked = checked;
        this.listener = listener;
        // Both commands run the same toggle and differ only in their labels, so the soft key shows
        // the text for the current state.
        checkedCommand = new AbstractActionCommand(checkedText, Command.OK, 1) {
            private final CheckBoxItem item;

            {
                item = CheckBoxItem.this;
            }

            public final void onAction() {
                item.toggle(CheckBoxItem.getListener(item));
            }
        };
        uncheckedCommand = new AbstractActionCommand(uncheckedText, Command.OK, 1) {
            private final CheckBoxItem item;

            {
                item = CheckBoxItem.this;
            }

            public final void onAction() {
                item.toggle(CheckBoxItem.getListener(item));
            }
        };
        setCommand(this.checked ? checkedCommand : uncheckedCommand);
    }

    public final void toggle(ItemListener listener) {
        // The old state is captured before setChecked so the matching old command can be removed
        // from the bar.
        boolean wasChecked = this.checked;
        setChecked(!this.checked);
        MenuView owner;
        // The command bar is only updated when the item belongs to an owner.
        if ((owner = this.owner) != null) {
            // Swap the old toggle command for the new one in the owner's command bar
            CommandHandler handler = owner.commandHandler;
            Command oldCommand = wasChecked ? checkedCommand : uncheckedCommand;
            Command newCommand = this.checked ? checkedCommand : uncheckedCommand;
            handler.removeCommand(oldCommand);
            handler.addCommand(newCommand, true);
            handler.refresh();
        }
        if (listener != null) {
            listener.onAction();
        }
        attachToOwner();
    }

    public final void setChecked(boolean checked) {
        // Setting the value it already has does nothing, so no invalidation follows.
        if (this.checked != checked) {
            this.checked = checked;
            setCommand(this.checked ? checkedCommand : uncheckedCommand);
            UiState.invalidate();
        }
    }

    public final int getPreferredHeight(int availableWidth) {
        // Adds two pixels above and below the image, or uses the font height when there is no
        // image. A 20-pixel image gives 24.
        return 2 + (checkboxImage != null ? checkboxImage.getHeight() : labelFont.getHeight()) + 2;
    }

    public final int getPreferredWidth(int availableWidth) {
        return availableWidth;
    }

    public final void paintContent(Graphics graphics, int availableWidth, boolean focused) {
        graphics.setColor(0);
        graphics.setFont(labelFont);
        int x = posX + 2;
        int y = posY + 2;
        // The text starts after a square as wide as the row is tall, plus a two-pixel gap.
        int textX = x + getPreferredHeight(availableWidth) + 2;
        // Subtraction binds before the shift, so this centres the text vertically. A 24-pixel row
        // and a 14-pixel font put the text at posY + 5.
        int textY = posY + (getPreferredHeight(availableWidth) - labelFont.getHeight() >> 1);
        if (checkboxImage != null) {
            // The image holds the unchecked state on its left half and the checked state on its right half
            if (checked)
                graphics.drawRegion(checkboxImage, checkboxImage.getWidth() >> 1, 0, checkboxImage.getWidth() >> 1, checkboxImage.getHeight(), 0, x, y, 20);
            else
                graphics.drawRegion(checkboxImage, 0, 0, checkboxImage.getWidth() >> 1, checkboxImage.getHeight(), 0, x, y, 20);
        }
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the coordinates are the top-left corner.
        if (label != null)
            graphics.drawString(label, textX, textY, 20);
    }

    /**
     * Static accessor the anonymous commands use to pass the listener into toggle.
     */
    public static ItemListener getListener(CheckBoxItem item) {
        return item.listener;
    }
}
