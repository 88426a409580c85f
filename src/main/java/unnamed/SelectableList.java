/*
 * Widget that draws an optional title above ListEntry2 items flowed into rows. It keeps two
 * selections: selectedIndex, a cursor moved by arrow keys and pointer presses, and selected, the
 * committed entry whose chosen flag is set. A pointer click or the OK command commits the cursor
 * through select(), which calls attachToOwner() only when the committed id changes. paintContent,
 * updateHeight and findItemAt repeat one row flow. In mode 2 each item gets its own row; otherwise
 * items pack left to right and wrap when the next one no longer fits the remaining width, and
 * every row is as tall as the first item's size.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class SelectableList extends Widget
{
    /**
     * Insertion order is both display order and the index space for selectedIndex.
     */
    private Vector                 items = new Vector();
    /**
     * Entry whose chosen flag is set; null until the first select().
     */
    private ListEntry2              selected;
    /**
     * Cursor index, highlighted by paintContent when the owner's current item is this list; moving
     * it does not commit.
     */
    private int                    selectedIndex;
    /**
     * Cached result of updateHeight(); stays 0 until getPreferredHeight() sees an owner and a new
     * width.
     */
    private int                    preferredHeight;
    /**
     * Last width given to getPreferredHeight(); paintContent and updateHeight() wrap rows against
     * it.
     */
    private int                    layoutWidth;
    private String                 title;

    public SelectableList(final String title, final String command) {
        
        this(title, command, null);
    }

    private SelectableList(final String title, final String command,
                          final ItemStyle attributes)
    {
        super(null, attributes);

        // The OK command commits the cursor entry with sendEvent true, so the owner is notified if
        // the id changes.
        super.setCommand(new AbstractActionCommand(command, Command.OK, 1)
        {
            private final SelectableList list = SelectableList.this;

            public final void onAction() {

                SelectableList.selectIndex(list, SelectableList.getSelectedIndex(list), true);
            }
        });

        this.title = title;
    }

    /**
     * Commits the first entry with a matching id without sending an event and without moving the
     * cursor; no match leaves everything unchanged.
     */
    public final void selectById(final int id) {
        
        for (int i = 0; i < this.items.size(); i ++) {
            
            ListEntry2 item;
            
            if ((item = (ListEntry2) this.items.elementAt(i)).id == id) {
                
                this.select(i, false);
                
                return;
            }
        }
    }

    /**
     * Moves the chosen flag from the old entry to the one at index; selectedIndex is left as it
     * is.
     */
    private void select(final int index, final boolean sendEvent) {
        
        // An empty list has nothing to commit.
        if (index >= this.items.size()) {
            
            return;
        }
        
        if (this.selected != null) {
            
            this.selected.chosen = false;
        }
        
        ListEntry2 entry;
        
        (entry = (ListEntry2) this.items.elementAt(index)).chosen = true;
        
        // No event for the first commit or for committing an entry with the same id as the current
        // one.
        if (sendEvent
            && this.selected != null
            && this.selected.id != entry.id)
        {
            this.attachToOwner();
        }
        
        // Updated only after the id comparison above, which must see the previous entry.
        this.selected = entry;
        
        MenuView.notifyChange();
    }

    /**
     * Passes the same style to every entry as well as to the widget.
     */
    public final void updateAttributes(final ItemStyle attributes) {
        
        super.updateAttributes(attributes);
        
        for (int i = 0; i < this.items.size(); i ++) {
            
            ListEntry2 entry;
            
            (entry = (ListEntry2) this.items.elementAt(i)).updateAttributes(attributes);
        }
    }

    /**
     * Takes all of the offered width.
     */
    public final int getPreferredWidth(final int width) {
        
        return width;
    }

    /**
     * The width passed in is kept as layoutWidth. The height is recomputed
     * only when it changes and the item has an owner.
     */
    public final int getPreferredHeight(final int width) {
        
        // Because layoutWidth starts at 0, a first call with width 0 never computes a height.
        if (this.owner != null
            && width != this.layoutWidth)
        {
            this.layoutWidth = width;

            this.updateHeight();
        }
        
        return this.preferredHeight;
    }

    public final void paintContent(final Graphics graphics, final int size, final boolean focused) {
        
        int posX, posY;
        
        // The 2-pixel top offset matches the 2 that updateHeight() starts its total with.
        posY = this.posY + 2;
        posX = this.posX;
        if (this.title != null) {
            
            graphics.setColor(this.width);
            graphics.setFont(this.font);
            graphics.drawString(this.title, posX + 2, posY, Graphics.LEFT
                    | Graphics.TOP);
            posY += this.font.getHeight();
        }
        
        if (this.items.size() > 0) {
            
            ListEntry2 first;
            int height, sourceX, width;
            
            first = (ListEntry2) this.items.firstElement();
            
            // Every row uses the first entry's size as its height.
            height = first.getSize();
            width = this.layoutWidth;
            sourceX = posX;
            
            for (int i = 0; i < this.items.size(); i ++) {
                
                ListEntry2 item;
                int itemWidth;
                boolean selected;
                
                itemWidth = (item = (ListEntry2) this.items.elementAt(i)).
                         measure(this.layoutWidth);
                // In mode 2, the first pass sees width equal to layoutWidth and stays on the first
                // row; width is then 0, so each later entry moves down one row.
                if (this.mode == 2) {
                    
                    if (width < this.layoutWidth) {
                        
                        posY += height;
                    }
                    
                    width = 0;
                    sourceX = posX;
                } else if (itemWidth > width) {
                    
                    width = this.layoutWidth - itemWidth;
                    sourceX = posX;
                    posY += height;
                } else {
                    
                    width -= itemWidth;
                }
                
                selected = false;
                // Highlighting needs both this list to be the owner's current item and i to be the
                // cursor.
                if (this.owner.getItem(this.owner.selectedIndex) == this
                    && i == this.selectedIndex)
                {
                    selected = true;
                }
                
                item.paintItem(graphics, sourceX, posY, this.layoutWidth, selected);
                
                sourceX += itemWidth;
            }
        }
    }

    /**
     * The first entry added, or any entry flagged chosen, is committed without an event; a later
     * chosen entry takes the flag from an earlier one. With duplicate ids, selectById commits the
     * first entry with that id, which may not be the one just added.
     */
    public final void add(final ListEntry2 entry) {
        
        final boolean select = this.items.size() == 0 || entry.chosen;
        
        this.items.addElement(entry);
        
        if (select) {
            
            this.selectById(entry.id);
        }
    }

    /**
     * Sums the top padding, title height and one row per wrap. Example with no title and items 60,
     * 60, 30 of height 10 at layoutWidth 100: 2 + 10 + 10 = 22.
     */
    private int updateHeight() {
        
        int total = 2;
        
        if (this.title != null) {
            
            total += this.font.getHeight();
        }
        
        if (this.items.size() > 0) {
            
            ListEntry2 first;
            int height, width;
            
            first = (ListEntry2) this.items.firstElement();
            
            height = first.getSize();
            width = this.layoutWidth;
            total += height;
            
            for (int i = 0; i < this.items.size(); i ++) {
                
                ListEntry2 item;
                
                item = (ListEntry2) this.items.elementAt(i);
                
                if (this.mode == 2) {
                    
                    // Mode 2 ends the loop on its first pass by adding a row for each remaining
                    // item: 3 items of height 10 without a title give 2 + 10 + 20 = 32.
                    total += height * (this.items.size() - 1);
                    
                    break;
                }
                
                // Same fit rule as paintContent, so the height matches the rows that are painted.
                if (item.measure(this.layoutWidth) > width) {
                    
                    width = this.layoutWidth - item.measure(this.layoutWidth);
                    total += height;
                } else {
                    
                    width -= item.measure(this.layoutWidth);
                }
            }
        }
        
        this.preferredHeight = total;
        
        return total;
    }

    /**
     * A disabled list ignores keys; the superclass gets the first chance, then arrow actions move
     * the cursor.
     */
    public final boolean handleKeyPressed(final int code) {
        
        boolean handled = false;
        
        if (super.disabled) {
            
            return false;
        }
        
        if (handled = super.handleKeyPressed(code)) {
            
            handled = true;
        } else {
            
            handled = this.handleGameAction(code);
        }
        
        return handled;
    }

    /**
     * Release follows the same path as key press.
     */
    public final boolean handleKeyReleased(final int code) {
        
        boolean handled = false;
        
        if (super.disabled) {
            
            return false;
        }
        
        if (handled = super.handleKeyReleased(code)) {
            
            handled = true;
        } else {
            
            handled = this.handleGameAction(code);
        }
        
        return handled;
    }

    /**
     * Returns the index of the entry whose box holds the point, or -1. Edges are inclusive, so a
     * point on a shared border goes to the earlier entry.
     */
    private int findItemAt(final int posX, final int posY) {
        
        if (this.items.size() > 0) {
            
            ListEntry2 first;
            int width, sourceX, rowHeight, remaining, rowY;
            
            first = (ListEntry2) this.items.firstElement();
            
            // Entry widths and row breaks here use the owner's available width rather than
            // layoutWidth.
            width = this.owner.getAvailableWidth();
            rowHeight = first.getSize();
            remaining = width;
            sourceX = this.posX;
            // Starts below the title and the 2-pixel offset, as paintContent does.
            rowY = this.posY + 2 + (this.title != null ? this.font.getHeight() : 0);
            
            for (int i = 0; i < this.items.size(); i ++) {
                
                ListEntry2 item;
                int itemWidth;
                
                itemWidth = (item = (ListEntry2) this.items.elementAt(i)).
                         measure(width);
                
                if (this.mode == 2) {
                    
                    if (remaining < this.layoutWidth) {
                        
                        rowY += rowHeight;
                    }
                    
                    remaining = 0;
                    sourceX = this.posX;
                } else if (itemWidth > remaining) {
                    
                    remaining = width - itemWidth;
                    sourceX = this.posX;
                    rowY += rowHeight;
                } else {
                    
                    remaining -= itemWidth;
                }
                
                if (posX >= sourceX
                    && posX <= sourceX + itemWidth
                    && posY >= rowY
                    && posY <= rowY + rowHeight)
                {
                    return i;
                }
                
                sourceX += itemWidth;
            }
        }
        
        return -1;
    }

    /**
     * Press and release only move the cursor; only a click commits it.
     */
    public final boolean handlePointerPressed(final int posX, final int posY) {
        
        int selected = 0;
        
        if (super.disabled) {
            
            return false;
        }
        
        if ((selected = this.findItemAt(posX, posY)) != -1) {
            
            this.selectedIndex = selected;
            
            MenuView.notifyChange();
            
            return true;
        }
        
        // Points outside any entry are passed to the superclass.
        return super.handlePointerPressed(posX, posY);
    }

    public final boolean handlePointerReleased(final int posX, final int posY) {
        
        int selected = 0;
        
        if (super.disabled) {
            
            return false;
        }
        
        if ((selected = this.findItemAt(posX, posY)) != -1) {
            
            this.selectedIndex = selected;
            
            MenuView.notifyChange();
            
            return true;
        }
        
        return super.handlePointerReleased(posX, posY);
    }

    public final boolean handlePointerClicked(final int posX, final int posY) {
        
        int selected = 0;
        
        if (super.disabled) {
            
            return false;
        }
        
        if ((selected = this.findItemAt(posX, posY)) != -1) {
            
            this.selectedIndex = selected;
            
            // A click commits with sendEvent true, so the owner is notified when the id changes.
            this.select(this.selectedIndex, true);
            
            MenuView.notifyChange();
            
            return true;
        }
        
        return super.handlePointerClicked(posX, posY);
    }

    /**
     * After KeyMapper maps the code, UP and LEFT step back and RIGHT and DOWN step forward; other
     * actions return false.
     */
    private boolean handleGameAction(final int code) {
        
        boolean handled;
        
        handled = false;
        
        switch (KeyMapper.map(code)) {
            
            case Canvas.UP:
            case Canvas.LEFT:
                
                handled = this.moveSelection(-1);
                break;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                
                handled = this.moveSelection(1);
        }
        
        return handled;
    }

    /**
     * Steps of more than one are rejected. At either end the cursor is clamped and false is
     * returned, so no change notice is sent. Example: cursor 0 with UP stays 0.
     */
    private boolean moveSelection(final int amount) {
        
        if (amount < -1 || amount > 1) {
            
            return false;
        }
        
        if (this.items.size() == 0) {
            
            return false;
        }
        
        boolean moved = true;
        
        this.selectedIndex += amount;
        if (this.selectedIndex < 0) {
            
            this.selectedIndex = 0;
            moved = false;
        } else if (this.selectedIndex >= this.items.size()) {
            
            this.selectedIndex = this.items.size() - 1;
            moved = false;
        }
        
        if (moved) {
            
            MenuView.notifyChange();
        }
        
        return moved;
    }
    
    /**
     * Static accessors that the anonymous OK command uses to reach the cursor and select().
     */
    public static int getSelectedIndex (final SelectableList list) {
        
        return list.selectedIndex;
    }
    
    public static void selectIndex (final SelectableList list, final int selectedIndex, final boolean sendEvent) {
        
        list.select(selectedIndex, sendEvent);
    }
}
