/*
 * A non-selectable CommandItem drawn in the menu colour that adapts its parent's layout. In custom
 * mode its label is the menu bar theme title and key handling is passed to the parent; otherwise
 * it shows the item's label and ignores keys. It paints centred horizontally on itemX and above
 * itemY.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class PopupMenu extends CommandItem {
    public PopupMenu(MenuBar menuBar, Command command, Vector commands) {
        super(menuBar, command, commands, false, MenuItem.defaultStyle, ThemeColors.getMenuColor());
        super.selectable = false;
    }

    public final int getLabelWidth(int width, String text) {
        return super.getLabelWidth(width, text);
    }

    public final int getYOffset(int y) {
        // Centres the text vertically in the bar, because the shift applies to the difference
        // before it is added: bar height 30 and font height 16 give y + 7.
        return y + (super.menuBar.getBarHeight() - MenuItem.font.getHeight() >> 1);
    }

    public final String getLabel() {
        return super.custom ? super.menuBar.theme.title : super.item.getLabel();
    }

    public final boolean handleCommand(int key, CommandListener listener, Canvas canvas) {
        return super.custom ? super.handleCommand(key, listener, canvas) : false;
    }

    public final void paintItem(Graphics graphics, int x, int y) {
        // Moves left by half the width and up by the item height, so itemX and itemY mark the
        // bottom centre.
        super.paintItem(graphics, super.itemX - (super.itemWidth >> 1), super.itemY - this.getItemHeight());
    }
}
