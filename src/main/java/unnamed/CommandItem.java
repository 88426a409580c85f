package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * A menu entry that opens a list of entries above the bar: the options menu of the bar, or the
 * sub-menu of a group command. Up and down move the choice, which the bar shows in its middle
 * column; right (or a touch) opens a group entry in place of the list.
 */
public class CommandItem extends MenuItem {

    /** True for the sub-menu of a group command, false for the bar's own options menu. */
    public boolean custom;

    /** The command that opens the list. */
    public Command item;

    /** The entries of the list (MenuItems), first at the top. */
    private Vector items;

    private ItemStyle style;

    /** Background of the list. */
    private int color;

    private boolean open;

    /** The chosen entry, -1 for none yet. */
    private int selected = -1;

    /** Height of the screen area, which the list must fit in. */
    private int maxHeight;

    /**
     * Uses the default item style and the header colour as the list background.
     */
    public CommandItem(MenuBar menuBar, Command command, Vector items, boolean custom) {
        this(menuBar, command, items, custom, MenuItem.defaultStyle, ThemeColors.getHeaderColor());
    }

    public CommandItem(MenuBar menuBar, Command command, Vector items, boolean custom, ItemStyle style, int color) {
        super(menuBar, command);
        this.item = command;
        // A null list becomes an empty one, so the size checks below never meet null.
        this.items = items != null ? items : new Vector();
        this.custom = custom;
        this.style = style;
        this.color = color;
        if (style != null) {
            this.textColor = style.textColor;
        }
    }

    /** Takes a new opening command and list; the choice starts again. */
    public void updateCommands(Command more, Vector items) {
        // Both fields take the new command, so collapse restores the bar to it.
        this.command = more;
        this.item = more;
        this.items = items != null ? items : new Vector();
        this.selected = -1;
    }

    public boolean isOpen() {
        return this.open;
    }

    /** Opens the list; an empty list runs the command instead. */
    public void activate(CommandListener listener, MasterCanvasAbstract canvas) {
        // With nothing to list, the entry acts as a plain command.
        if (this.items.size() == 0) {
            super.activate(listener, canvas);
            return;
        }
        this.open = true;
        // No row is highlighted until up or down is pressed.
        this.selected = -1;
        canvas.repaint();
    }

    public void collapse() {
        this.open = false;
        // An open group entry is closed with it, so reopening starts at the top level.
        MenuItem sub = getOpenEntry();
        if (sub != null) {
            sub.collapse();
        }
        // move put the chosen entry's command in the bar's middle column; closing gives the bar
        // back the opening command.
        this.menuBar.setPrimaryCommand(this.command);
    }

    public void resize(int width, int height) {
        this.maxHeight = height;
    }

    private MenuItem entry(int index) {
        return (MenuItem) this.items.elementAt(index);
    }

    /** The group entry opened in place of the list, or null. */
    private MenuItem getOpenEntry() {
        if (this.selected >= 0 && this.selected < this.items.size()) {
            MenuItem sub = entry(this.selected);
            if (sub.isOpen()) {
                return sub;
            }
        }
        return null;
    }

    /** Moves the choice by step, skipping entries that cannot be chosen; wraps at the ends. */
    private void move(int step) {
        int n = this.items.size();
        // With no choice yet, down starts just before row 0 and up just after the last row, so the
        // first step lands on row 0 or on the last row.
        int index = this.selected < 0 ? (step > 0 ? -1 : n) : this.selected;
        // At most n tries: if no entry is selectable the choice stays as it was, and an empty list
        // never reaches the modulo by zero.
        for (int tries = 0; tries < n; ++tries) {
            // Adding n keeps the index non-negative going up: (0 - 1 + 4) % 4 = 3 for four
            // entries.
            index = (index + step + n) % n;
            if (entry(index).selectable) {
                this.selected = index;
                this.menuBar.setPrimaryCommand(entry(index).command);
                return;
            }
        }
    }

    public boolean handleKey(int keyCode, CommandListener listener, MasterCanvasAbstract canvas) {
        MenuItem sub = getOpenEntry();
        // An open group entry gets the key before this list does.
        if (sub != null && sub.handleCommand(keyCode, listener, canvas)) {
            canvas.repaint();
            return true;
        }
        // The list is repainted even when the key is not used.
        boolean used = moveByKey(keyCode, listener, canvas);
        canvas.repaint();
        return used;
    }

    /**
     * Keys inside an open sub-menu: up and down move, select runs the chosen entry and closes the
     * sub-menu, left closes it.
     */
    public boolean handleCommand(int keyCode, CommandListener listener, Canvas canvas) {
        if (!this.open) {
            return false;
        }
        // FIRE with no choice falls through to moveByKey, which returns false for it.
        if (KeyMapper.map(keyCode) == Canvas.FIRE && this.selected >= 0) {
            Command chosen = entry(this.selected).command;
            // The list closes and the bar gets back the opening command before the chosen command
            // runs.
            collapse();
            if (chosen != null) {
                listener.commandAction(chosen, canvas);
            }
            return true;
        }
        return moveByKey(keyCode, listener, canvas);
    }

    private boolean moveByKey(int keyCode, CommandListener listener, Canvas canvas) {
        switch (KeyMapper.map(keyCode)) {
            case Canvas.UP:
                move(-1);
                return true;
            case Canvas.DOWN:
                move(1);
                return true;
            case Canvas.RIGHT:
                if (this.selected >= 0) {
                    MenuItem sub = entry(this.selected);
                    // Only a group with entries opens; the key is used either way.
                    if (sub instanceof CommandItem && ((CommandItem) sub).items.size() > 0) {
                        ((CommandItem) sub).open = true;
                        ((CommandItem) sub).selected = -1;
                    }
                }
                return true;
            case Canvas.LEFT:
                // Left closes only a group's sub-menu; the bar's own options menu stays open, but
                // the key is still used.
                if (this.custom) {
                    collapse();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * A touch on a row runs its command (or opens its group) and closes the list; with the list
     * closed the entry behaves as a plain one.
     */
    public boolean handlePointer(int x, int y, CommandListener listener, MasterCanvasAbstract canvas) {
        if (!this.open) {
            return super.handlePointer(x, y, listener, canvas);
        }
        MenuItem sub = getOpenEntry();
        if (sub != null) {
            return sub.handlePointer(x, y, listener, canvas);
        }
        int h = getItemHeight();
        int width = getListWidth();
        int left = getListLeft(width, canvas.getWidth());
        int first = getFirstRow();
        int rows = getRowCount();
        // Same layout as paintPopup: bottom at itemY - 2, the title row just above it, the rows
        // above that. With itemY 300, h 20 and three rows the rows cover 218 to 278 and the title
        // 278 to 298, so a touch on the title row falls outside.
        int top = this.itemY - 2 - h - rows * h;
        if (x < left || x >= left + width || y < top || y >= top + rows * h) {
            return false;
        }
        // first adds the rows scrolled out of view at the top.
        int index = first + (y - top) / h;
        MenuItem chosen = entry(index);
        // A touch on an entry that cannot be chosen is used up and changes nothing.
        if (!chosen.selectable) {
            return true;
        }
        this.selected = index;
        if (chosen instanceof CommandItem && ((CommandItem) chosen).items.size() > 0) {
            ((CommandItem) chosen).open = true;
            ((CommandItem) chosen).selected = -1;
        } else {
            collapse();
            if (chosen.command != null) {
                listener.commandAction(chosen.command, canvas);
            }
        }
        canvas.repaint();
        return true;
    }

    private int getListWidth() {
        int width = this.itemWidth;
        for (int i = 0; i < this.items.size(); ++i) {
            // Eight pixels of padding around the widest label; the list is never narrower than the
            // entry itself.
            width = Math.max(width, MenuItem.font.stringWidth(entry(i).getLabel()) + 8);
        }
        return width;
    }

    private int getListLeft(int width, int screenWidth) {
        // The list starts half an entry width left of itemX, and is pushed left only as far as
        // needed to fit the screen, never past x = 0.
        int left = this.itemX - (this.itemWidth >> 1);
        if (screenWidth > 0 && left + width > screenWidth) {
            left = Math.max(0, screenWidth - width);
        }
        return left;
    }

    /** Rows that fit above the bar, below the title row. */
    private int getRowCount() {
        int n = this.items.size();
        if (this.maxHeight > 0) {
            // One row is kept for the title: a height of 200 with rows of 20 gives 9 list rows.
            // When nothing fits, or everything does, all rows are listed.
            int fit = this.maxHeight / getItemHeight() - 1;
            if (fit > 0 && fit < n) {
                return fit;
            }
        }
        return n;
    }

    /** First row shown: the rows scroll so the choice stays in view. */
    private int getFirstRow() {
        int rows = getRowCount();
        int n = this.items.size();
        if (rows >= n || this.selected < rows) {
            return 0;
        }
        // With 10 entries, 4 rows and choice 6 the first row is 3, so the choice is on the last
        // row shown; the min keeps the last page full.
        return Math.min(this.selected - rows + 1, n - rows);
    }

    /**
     * Draws the open list above the bar: the rows, the chosen one in the highlight colour, and the
     * title row (paintItem) between the rows and the bar.
     */
    public void paintPopup(Graphics g) {
        if (!this.open) {
            return;
        }
        MenuItem sub = getOpenEntry();
        if (sub != null) {
            // An open group is drawn in place of this list, at this entry's place and within the
            // same height.
            sub.setPosition(this.itemX, this.itemY);
            sub.setWidth(this.itemWidth);
            sub.resize(0, this.maxHeight);
            sub.paintPopup(g);
            return;
        }
        int h = getItemHeight();
        int width = getListWidth();
        int left = getListLeft(width, GraphicsUtils.getInstance().width);
        int rows = getRowCount();
        int first = getFirstRow();
        int bottom = this.itemY - 2;
        int top = bottom - h - rows * h;
        g.setColor(this.color);
        g.fillRect(left, top, width, bottom - top);
        g.setColor(this.style != null ? this.style.color : 0xFFFFFF);
        g.drawRect(left, top, width - 1, bottom - top - 1);
        for (int i = 0; i < rows; ++i) {
            int index = first + i;
            MenuItem row = entry(index);
            int y = top + i * h;
            if (index == this.selected) {
                g.setColor(this.menuBar.theme != null ? this.menuBar.theme.highlight : 0x666666);
                g.fillRect(left + 1, y + 1, width - 2, h - 2);
            }
            row.setWidth(width);
            row.paintItem(g, left, y);
        }
        // The title row is drawn at the list's width, then the entry's own width is restored for
        // the bar.
        int oldWidth = this.itemWidth;
        this.itemWidth = width;
        paintItem(g, left, bottom - h);
        this.itemWidth = oldWidth;
    }
}
