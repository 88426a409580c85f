package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One entry of the menu bar: a command shown as its label, centred in a column of the bar, or as
 * a row of a popup menu. Choosing it hands the command to the bar's listener.
 */
public class MenuItem {

    /** Font of all menu entries. */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /** Style of the popup menus of the bar. */
    public static ItemStyle defaultStyle = createDefaultStyle();

    public Command command;

    public MenuBar menuBar;

    /** Centre of the column this entry sits in. */
    public int itemX;

    /** Top of the entry: two rows below the top of the bar. */
    public int itemY;

    public int itemWidth;

    public boolean visible;

    /** False for an entry that cannot become the choice of a popup menu. */
    public boolean selectable = true;

    /** Colour of the label. */
    public int textColor = 0xFFFFFF;

    public MenuItem(MenuBar menuBar, Command command) {
        this.menuBar = menuBar;
        this.command = command;
    }

    /**
     * Runs during static initialization, which follows declaration order: font is declared above
     * defaultStyle, so it is already set here.
     */
    private static ItemStyle createDefaultStyle() {
        ItemStyle style = new ItemStyle(null);
        style.font = font;
        style.color = 0xFFFFFF;
        style.textColor = 0xFFFFFF;
        return style;
    }

    public void setPosition(int x, int y) {
        this.itemX = x;
        this.itemY = y;
    }

    public void setWidth(int width) {
        this.itemWidth = width;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Follows a change of the canvas size; a plain entry has nothing to lay out. */
    public void resize(int width, int height) {
    }

    public boolean isOpen() {
        return false;
    }

    public void collapse() {
    }

    public int getItemHeight() {
        // Two pixels of padding above and below the text.
        return font.getHeight() + 4;
    }

    public String getLabel() {
        return this.command != null ? this.command.getLabel() : "";
    }

    /** The width the label takes, at most the given width. */
    public int getLabelWidth(int width, String text) {
        return Math.min(font.stringWidth(text), width);
    }

    /** Top of the label text for an entry whose top is y: centred in the bar. */
    public int getYOffset(int y) {
        // y - 2 is the bar top; the shift halves the space the font leaves, centring the text.
        // E.g. bar 20 and font 14 give y + 1.
        return y - 2 + (this.menuBar.getBarHeight() - font.getHeight() >> 1);
    }

    /** Runs the command of the entry. */
    public void activate(CommandListener listener, MasterCanvasAbstract canvas) {
        if (this.command != null) {
            listener.commandAction(this.command, canvas);
        }
    }

    /** A touch on the column of a visible entry runs its command. */
    public boolean handlePointer(int x, int y, CommandListener listener, MasterCanvasAbstract canvas) {
        if (!this.visible || this.command == null) {
            return false;
        }
        // itemX is the column centre; the hit box is half-open, e.g. itemX 60 and width 40 take x
        // 40 to 79.
        int left = this.itemX - (this.itemWidth >> 1);
        // The bar top, two pixels above the entry's top; the box spans one bar height from there.
        int top = this.itemY - 2;
        if (x >= left && x < left + this.itemWidth && y >= top && y < top + this.menuBar.getBarHeight()) {
            activate(listener, canvas);
            return true;
        }
        return false;
    }

    /** Keys move inside open popups only; a plain entry takes none. */
    public boolean handleKey(int keyCode, CommandListener listener, MasterCanvasAbstract canvas) {
        return false;
    }

    /** Key handling of an open sub-menu; a plain entry has none. */
    public boolean handleCommand(int keyCode, CommandListener listener, Canvas canvas) {
        return false;
    }

    public void paint(Graphics g) {
        paint(g, this.textColor);
    }

    /** Draws the label in the given colour, centred in the column and cut to its width. */
    public void paint(Graphics g, int color) {
        if (!this.visible) {
            return;
        }
        String label = getLabel();
        if (label == null || label.length() == 0) {
            return;
        }
        // Two pixels free on each side; the label is ellipsized only when its full width exceeds
        // that room.
        int room = this.itemWidth - 4;
        if (getLabelWidth(room, label) < font.stringWidth(label)) {
            label = GraphicsUtils.getInstance().ellipsize(label, room, font);
        }
        g.setFont(font);
        g.setColor(color);
        g.drawString(label, this.itemX, getYOffset(this.itemY), Graphics.TOP | Graphics.HCENTER);
    }

    /** Draws the entry as a popup row whose top left corner is (x, y). */
    public void paintItem(Graphics g, int x, int y) {
        String label = getLabel();
        if (label == null) {
            return;
        }
        // Four pixels free on each side, matching the 4 pixel left inset used when drawing.
        int room = this.itemWidth - 8;
        if (getLabelWidth(room, label) < font.stringWidth(label)) {
            label = GraphicsUtils.getInstance().ellipsize(label, room, font);
        }
        g.setFont(font);
        // Unselectable rows are drawn grey whatever textColor holds.
        g.setColor(this.selectable ? this.textColor : 0xAAAAAA);
        g.drawString(label, x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
    }

    /** Only entries that open a list have a popup. */
    public void paintPopup(Graphics g) {
    }
}
