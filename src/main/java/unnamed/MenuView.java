/*
 * A vertical list of widgets with one selected item, scrolling, and per-item commands. Items live
 * in a Vector that an optional ItemSource fills lazily through getItem. Removals are queued and
 * applied at the next paint. layoutItems stacks the visible items downward from the view origin,
 * shifted by the scroll offset, and records the range of rows on screen used by paint and pointer
 * handling. Key navigation and selectIndex go through moveSelection, which wraps the index, skips
 * disabled or hidden items, swaps the focused item's commands on the CommandHandler and scrolls
 * the item into view. Every visible change is signalled through notifyChange.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class MenuView {
    public ItemStyle parent;
    public ItemStyle skin;
    /**
     * Slots may be null where the source has not yet supplied an item.
     */
    private Vector items = new Vector();
    /**
     * Items queued for removal but still held in items until applyRemovals runs. getItemCount
     * already leaves them out. The Vector also serves as the lock for clearing and removing.
     */
    private Vector pendingRemovals = new Vector();
    /**
     * -1 means no selection.
     */
    public int selectedIndex = -1;
    /**
     * Added to every item's y position in layoutItems and changed only through scrollBy and clear;
     * nothing here clamps it.
     */
    private float scrollOffset = 0;
    private ScrollBar scrollBar;
    /**
     * The item whose commands are currently registered on commandHandler. moveSelection compares
     * against it to decide whether those commands must be swapped.
     */
    private Widget focusedItem;
    public KeyFilter listener;
    public ItemListener eventListener;
    public CommandHandler commandHandler;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    public int contentHeight;
    /**
     * While set, the scroll bar is hidden, the selected item is painted without focus, and
     * moveSelection always re-registers commands. Any selection clears it as soon as the list has
     * items.
     */
    public boolean scrollLocked;
    /**
     * Index range of the items overlapping the view, set by layoutItems. With nothing on screen,
     * it covers the whole list.
     */
    private int firstVisible;
    private int lastVisible;
    /**
     * An optional lazy supplier of items and of the item count.
     */
    private ItemSource source;

    public MenuView(CommandHandler commandHandler, ItemStyle parent) {
        this.commandHandler = commandHandler;
        this.parent = parent;
    }

    /**
     * Moving the view repositions every item immediately.
     */
    public final void setPosition(int x, int y) {
        this.viewX = x;
        this.viewY = y;
        layoutItems();
    }

    /**
     * Unlike setPosition, this does not relayout, so item positions stay stale until the next
     * layoutItems.
     */
    public final void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * The width of the view, or the screen width when the view width is 0.
     */
    public final int getWidth() {
        int width = this.viewWidth;
        // zero means the full screen width
        if (this.viewWidth == 0)
            width = GraphicsUtils.getInstance().width;
        return width;
    }

    public final int getHeight() {
        int height = this.viewHeight;
        // zero means the full screen height
        if (this.viewHeight == 0)
            height = GraphicsUtils.getInstance().height;
        return height;
    }

    /**
     * Stores the skin and applies it to the parent style, or clears both.
     */
    public final void setSkin(boolean enabled, ItemStyle skin) {
        if (enabled) {
            this.skin = skin;
            this.parent.applySkin(skin);
        } else {
            this.parent.clearSkin();
            this.skin = null;
        }
    }

    /**
     * The source's count wins unless it returns -1. Otherwise the count is the stored slots minus
     * the queued removals, e.g. 8 slots with 2 queued give 6.
     */
    public final int getItemCount() {
        int size = -1;

        if (this.source != null) {
            size = this.source.getCount();
        }

        // -1 means the source does not know its size
        if (size == -1) {
            size = this.items.size() - this.pendingRemovals.size();
        }

        return size;
    }

    public final boolean isEmpty() {
        int size = 0;
        if (this.source != null) {
            size = this.source.getCount();
            if (size == -1) {
                if (this.items.size() - this.pendingRemovals.size() == 0) {
                    return true;
                } else {
                    return false;
                }
            } else if (size == 0) {
                return true;
            } else {
                return false;
            }
        }

        // Without a source, 1 stands for an empty list, so the final test is true exactly when
        // nothing remains after the queued removals.
        if (this.items.size() - this.pendingRemovals.size() == 0) {
            size = 1;
        } else {
            size = 0;
        }

        return size != 0;
    }

    // fetches missing entries near the requested index from the item source
    public final Widget getItem(int index) {
        Widget result = null;
        if (index >= 0) {
            if (this.source != null) {
                // The scan window starts up to 5 before the index, clamped at 0, and covers 11
                // slots bounded by the item count. Example: index 3 gives a window of 0 to 10.
                int fetchStart = index - 5;
                if (fetchStart < 0) {
                    fetchStart = 0;
                }

                int scanStart;
                int fetchEnd = scanStart = fetchStart;
                int count = this.getItemCount();
                Widget[] fetched = null;
                boolean gapFound = false;

                for (int i = scanStart; i < count && i <= scanStart + 10; ++i) {
                    Object entry = null;
                    if (i < this.items.size()) {
                        entry = this.items.elementAt(i);
                    }

                    // fetchStart moves to the first null slot in the window and fetchEnd to just
                    // past the last null one. With no gap, fetchStart stays at the window start
                    // and fetchEnd equals it, so nothing is fetched.
                    if (entry == null) {
                        if (!gapFound) {
                            fetchStart = i;
                            gapFound = true;
                        }

                        fetchEnd = i + 1;
                    }
                }

                // An index beyond the stored slots always triggers a fetch, e.g. index 12 with 8
                // slots sets fetchEnd to 17.
                if (index >= this.items.size()) {
                    fetchEnd = index + 5;
                }

                if (fetchEnd > fetchStart) {
                    // fetchItems takes no range. Whatever it returns is stored consecutively from
                    // fetchStart, overwriting those slots.
                    fetched = this.source.fetchItems();
                }

                if (fetched != null) {
                    // The Vector grows first so that setElementAt stays in range.
                    if (this.items.size() <= fetchStart + fetched.length) {
                        this.items.setSize(fetchStart + fetched.length);
                    }

                    for (int i = 0; i < fetched.length; ++i) {
                        Widget item;
                        (item = fetched[i]).setOwner(this);
                        this.items.setElementAt(item, fetchStart + i);
                    }

                    // New items need positions before they can be painted or hit-tested.
                    this.layoutItems();
                }
            }

            // Returns null for a negative index, an index past the stored slots, or a slot that is
            // still unfetched.
            if (index < this.items.size()) {
                result = (Widget) this.items.elementAt(index);
                return result;
            }
        }

        return result;
    }

    public final void appendItem(Widget item) {
        insertItem(item, true);
    }

    /**
     * Without relayout, the item is only stored, and selection and commands are left untouched
     * until a later layout or selection.
     */
    public final void insertItem(Widget item, boolean relayout) {
        item.setOwner(this);
        this.items.addElement(item);
        if (relayout) {
            this.layoutItems();
            // Nulling focusedItem forces moveSelection to treat the selection as changed, so it
            // registers the commands again. The first item added becomes selected; otherwise the
            // current index is reselected.
            if (!this.scrollLocked) {
                this.focusedItem = null;
                if (this.getItemCount() == 1) {
                    this.selectIndex(0);
                } else {
                    this.selectIndex(this.selectedIndex);
                }
            }
        }
    }

    /**
     * Drops the focused item's main command and its extra commands, then empties the list.
     */
    public void removeFocusedCommands() {
        if (this.focusedItem != null) {
            this.commandHandler.removeCommand(this.focusedItem.getCommand());
            Vector commands;
            int i;
            if ((commands = this.focusedItem.commands) != null) {
                for (i = 0; i < commands.size(); ++i) {
                    this.commandHandler.removeCommand((Command) commands.elementAt(i));
                }
            }
        }

        this.clear();
    }

    public final void clear() {
        this.focusedItem = null;
        // Both Vectors are emptied under the same lock that applyRemovals uses.
        synchronized (this.pendingRemovals) {
            this.items.removeAllElements();
            this.pendingRemovals.removeAllElements();
        }

        this.selectedIndex = -1;
        this.scrollOffset = 0.0F;
        // No rows are visible until the next layout; paint and taps skip an empty range.
        this.lastVisible = -1;
    }

    /**
     * Only queues the item; it stays in items until the next paint. Items not in the list, and
     * null, are ignored.
     */
    public void markForRemoval(Widget item) {
        if (item == null || !this.items.contains(item)) {
            return;
        }
        // A selection past the counted items is pulled back to the last one.
        if (this.selectedIndex >= this.getItemCount()) {
            this.selectIndex(this.getItemCount() - 1);
        }

        synchronized (this.pendingRemovals) {
            this.pendingRemovals.addElement(item);
        }
    }

    /**
     * Invalidates the active KeyMapper and does nothing when there is none.
     */
    public static void notifyChange() {
        KeyMapper keyMapper;
        if ((keyMapper = KeyMapper.getActive()) != null) {
            keyMapper.invalidate();
        }
    }

    /**
     * Draws the background, the scroll bar, and the rows from firstVisible to lastVisible clipped
     * to the view, then restores the caller's clip.
     */
    public final void paint(Graphics graphics) {
        // Queued removals are applied first, so counts and visible indices match the list that is
        // drawn.
        this.applyRemovals();
        int availWidth = this.getAvailableWidth();
        int width = this.getWidth();
        int height = this.getHeight();
        // The skin background is cast to ColorBackground, so any other background type fails here.
        if (this.skin != null && this.skin.background != null) {
            graphics.setColor(((ColorBackground) this.skin.background).color);
            graphics.fillRect(0, 0, width, height);
        }

        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The bar is drawn only when the content is taller than the view and scrolling is not
        // locked. It sits flush with the view's right edge.
        if (!(this.scrollLocked) && this.contentHeight > this.getHeight()) {
            this.ensureScrollBar();
            if (this.scrollBar != null) {
                this.scrollBar.paint(graphics, this.viewX + width - this.scrollBar.getWidth(), this.viewY,
                        this.scrollBar.getWidth(), height, -this.selectedIndex, this.getItemCount() - 1);
            }
        }
        graphics.setClip(this.viewX, this.viewY, width, height);
        // clamping the selection must not change the lock state
        boolean savedLock = this.scrollLocked;
        // selectIndex runs moveSelection, which clears scrollLocked when items exist, so the saved
        // flag is put back afterwards. A negative selection goes to 0 and one past the end goes to
        // the last item.
        if (this.selectedIndex < 0) {
            this.selectIndex(0);
        } else if (this.selectedIndex >= this.getItemCount() && this.getItemCount() > 0) {
            this.selectIndex(this.getItemCount() - 1);
        }
        this.scrollLocked = savedLock;
        Widget item;
        // Unfetched (null) slots are skipped.
        if (this.firstVisible != -1 && this.lastVisible != -1) {
            for (int i = this.firstVisible; i <= this.lastVisible; ++i) {
                if (selectedIndex != i) {
                    if ((item = (Widget) this.items.elementAt(i)) != null) {
                        item.updateAttributes(this.skin);
                        item.paint(graphics, availWidth, false);
                    }
                }
            }
        }
        // the selected item is painted last, on top of the others
        if (this.selectedIndex >= 0 && this.selectedIndex < this.getItemCount()
                && (item = (Widget) this.items.elementAt(this.selectedIndex)) != null) {
            // The selected item gets the focus flag only while scrolling is not locked.
            item.updateAttributes(this.skin);
            item.paint(graphics, availWidth, !this.scrollLocked);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void applyRemovals() {
        boolean removed = false;
        // The relayout happens only when something was actually removed.
        synchronized (this.pendingRemovals) {
            for (int i = 0; i < this.pendingRemovals.size(); ++i) {
                Object pending;
                if ((pending = this.pendingRemovals.elementAt(i)) != null) {
                    this.items.removeElement(pending);
                    removed = true;
                }
            }

            this.pendingRemovals.removeAllElements();
        }

        if (removed) {
            this.layoutItems();
        }

    }

    public final void selectIndex(int index) {
        this.moveSelection(index, 1);
    }

    /**
     * Unregisters the focused item's commands and forgets it, so the next moveSelection registers
     * commands again.
     */
    public final void lockScroll() {
        this.scrollLocked = true;
        if (this.focusedItem != null) {
            this.commandHandler.removeCommand(this.focusedItem.getCommand());
            Vector commands;
            if ((commands = this.focusedItem.commands) != null) {
                for (int i = 0; i < commands.size(); ++i) {
                    this.commandHandler.removeCommand((Command) commands.elementAt(i));
                }
            }

            this.commandHandler.refreshCommands();
            this.focusedItem = null;
        }

    }

    public void onKeyPressed(int key) {
        // The listener sees the key first, and a true result consumes it. Then the selected item
        // may handle it, and only otherwise does it move the selection.
        if (this.listener == null || !this.listener.test(key, KeyMapper.map(key))) {
            boolean handled = false;
            if (this.selectedIndex >= 0 && this.selectedIndex < this.getItemCount()) {
                handled = this.getItem(this.selectedIndex).handleKeyPressed(key);
            }

            if (!handled) {
                this.handleNavigation(key, 1);
            }

        }
    }

    /**
     * Releases skip the listener. Navigation runs with dir 2, which findFocusable reduces to the
     * same unit step as 1.
     */
    public void onKeyReleased(int key) {
        boolean handled = false;
        if (this.selectedIndex >= 0 && this.selectedIndex < this.getItemCount()) {
            handled = this.getItem(this.selectedIndex).handleKeyReleased(key);
        }

        if (!handled) {
            this.handleNavigation(key, 2);
        }

    }

    /**
     * The first visible item whose press handler accepts the point becomes selected, with a change
     * notification only when the index actually changes.
     */
    public final void onPointerPressed(int x, int y) {
        for (int i = this.firstVisible; i <= this.lastVisible; ++i) {
            Widget target = this.getItem(i);
            if (target.handlePointerPressed(x, y)) {
                if (this.selectedIndex != i) {
                    this.selectedIndex = i;
                    notifyChange();
                }

                return;
            }
        }
    }

    /**
     * Drags are routed to each item's handlePointerReleased, with the same first-accepting-item
     * selection rule.
     */
    public final void onPointerDragged(int x, int y) {
        for (int i = this.firstVisible; i <= this.lastVisible; ++i) {
            Widget target = this.getItem(i);
            if (target.handlePointerReleased(x, y)) {
                if (this.selectedIndex != i) {
                    this.selectedIndex = i;
                    notifyChange();
                }

                return;
            }
        }
    }

    /**
     * Releases go to handlePointerClicked with the same selection rule.
     */
    public final void onPointerReleased(int x, int y) {
        for (int i = this.firstVisible; i <= this.lastVisible; ++i) {
            Widget target = this.getItem(i);
            if (target.handlePointerClicked(x, y)) {
                if (this.selectedIndex != i) {
                    this.selectedIndex = i;
                    notifyChange();
                }

                return;
            }
        }
    }

    /**
     * UP steps back and searches backward, DOWN steps forward. LEFT jumps to the first item and
     * searches forward, RIGHT to the last and searches backward.
     */
    private void handleNavigation(int key, int dir) {
        switch (KeyMapper.map(key)) {
            case Canvas.UP:
                this.moveSelection(this.selectedIndex - 1, -dir);
                break;
            case Canvas.LEFT:
                this.moveSelection(0, 1);
                break;
            case Canvas.RIGHT:
                this.moveSelection(this.getItemCount() - 1, -1);
                break;
            case Canvas.DOWN:
                this.moveSelection(this.selectedIndex + 1, dir);
        }

    }

    /**
     * Central selection path shared by selectIndex and navigation. It picks the index, registers
     * commands, scrolls into view and notifies.
     */
    private void moveSelection(int index, int dir) {
        this.selectedIndex = index;
        int size = this.getItemCount();
        // wrap around at both ends
        if (this.selectedIndex < 0) {
            // Wraps by one list length only. Example: with 5 items, -1 becomes 4 and 5 becomes 0.
            this.selectedIndex += size;
        } else if (this.selectedIndex >= size) {
            this.selectedIndex -= size;
        }

        this.findFocusable(dir);
        boolean changed = false;
        int scrollDelta = 0;
        // Null when no focusable item exists, because selectedIndex is then -1.
        Widget item = this.getItem(this.selectedIndex);
        // Commands are swapped only when the target item differs from the focused one, or when
        // scrolling is locked or nothing is focused.
        if (this.scrollLocked || this.focusedItem == null || item != this.focusedItem) {
            if (this.commandHandler != null) {
                if (this.focusedItem != null) {
                    this.commandHandler.removeCommand(this.focusedItem.getCommand());
                    Vector oldCommands;
                    int i;
                    if ((oldCommands = this.focusedItem.commands) != null) {
                        for (i = 0; i < oldCommands.size(); ++i) {
                            this.commandHandler.removeCommand((Command) oldCommands.elementAt(i));
                        }
                    }
                }

                if (item != null) {
                    this.commandHandler.addCommand(item.getCommand(), true);
                    Vector newCommands;
                    int i;
                    if ((newCommands = item.commands) != null) {
                        for (i = 0; i < newCommands.size(); ++i) {
                            this.commandHandler.addCommand((Command) newCommands.elementAt(i));
                        }
                    }
                }

                if (this.focusedItem != null || item != null) {
                    this.commandHandler.refreshCommands();
                }
            }

            // scroll so that the new item is fully visible, if it fits
            if (item != null) {
                // Example: viewY 0, height 100, item at 90 with height 30 gives a bottom of 120
                // and a delta of -20. Items taller than the view are not scrolled.
                int availWidth = this.getAvailableWidth();
                int itemTop = item.posY;
                int itemHeight = item.getPreferredHeight(availWidth);
                int itemBottom = itemTop + itemHeight;
                int height = this.getHeight();
                if (itemHeight <= height) {
                    if (itemBottom > this.viewY + height) {
                        scrollDelta = this.viewY + height - itemBottom;
                    } else if (item.posY < this.viewY) {
                        scrollDelta = this.viewY - item.posY;
                    }
                }
            }

            changed = true;
        }

        // Any selection on a non-empty list unlocks scrolling.
        if (this.getItemCount() > 0) {
            this.scrollLocked = false;
        }

        // scrollBy notifies on its own, so notifyChange is called directly only when no scroll is
        // needed.
        if (changed) {
            if (scrollDelta == 0) {
                notifyChange();
            } else {
                this.scrollBy((float) scrollDelta);
            }
        }

        this.focusedItem = item;
    }

    // moves the selection in the given direction to the next enabled, visible item
    private void findFocusable(int dir) {
        // dir must be nonzero; only its sign is used. If the current item is present, enabled and
        // visible, the selection is left as is.
        int unit = dir / Math.abs(dir);
        int size;
        if ((size = this.getItemCount()) > 0) {
            Widget focusedItem = null;
            if (this.selectedIndex >= 0 && this.selectedIndex < size) {
                focusedItem = this.getItem(this.selectedIndex);
            }

            if (focusedItem == null || focusedItem.disabled || !focusedItem.visible) {
                for (int i = 1; i < size; ++i) {
                    // Visits every other index once, stepping in the given direction with wrap.
                    // Example: size 5, selected 3, unit -1 visits 2, 1, 0, 4. If none qualifies,
                    // the selection becomes -1.
                    int next = (size + unit * i + this.selectedIndex) % size;
                    Widget item = this.getItem(next);
                    if (item != null && !item.disabled && item.visible) {
                        this.selectedIndex = next;
                        return;
                    }
                }

                this.selectedIndex = -1;
            }
        }
    }

    /**
     * The scroll bar's width is taken out only when the content overflows the view height.
     */
    public final int getAvailableWidth() {
        int width = this.getWidth();
        if (this.contentHeight > this.getHeight()) {
            this.ensureScrollBar();
            if (this.scrollBar != null) {
                width -= this.scrollBar.getWidth();
            }
        }
        return width;
    }

    /**
     * Null slots and hidden items take no space. Each visible item takes its preferred height at
     * the available width plus a 4-pixel gap.
     */
    public final void layoutItems() {
        int x = this.viewX;
        int y = this.viewY;
        int height = this.getHeight();
        int contentHeight = 0;
        int avail = this.getAvailableWidth();
        this.firstVisible = -1;
        this.lastVisible = -1;
        for (int i = 0; i < this.items.size(); ++i) {
            Widget item;
            if ((item = (Widget) this.items.elementAt(i)) != null && item.visible) {
                item.setPosition(x, (int) (y + this.scrollOffset));
                int itemY = item.posY;
                // items are separated by a 4 pixel gap
                int ih = item.getPreferredHeight(avail) + 4;
                // An item counts as on screen if it overlaps any part of the range from viewY to
                // viewY + height.
                if (itemY + ih > this.viewY && itemY < this.viewY + height) {
                    if (this.firstVisible == -1) {
                        this.firstVisible = i;
                    }
                    this.lastVisible = i;
                }
                y += ih;
                contentHeight += ih;
            }
        }
        // When nothing overlaps the view, the range falls back to the whole list, and painting and
        // hit-testing then cover every item.
        if (this.firstVisible == -1) {
            this.firstVisible = 0;
        }
        if (this.lastVisible == -1) {
            this.lastVisible = this.getItemCount() - 1;
        }
        // The trailing gap is removed. Example: three 20-pixel items give 3 × 24 - 4 = 68, and an
        // empty list gives -4.
        this.contentHeight = contentHeight - 4;
    }

    /**
     * Returns the new offset minus the old one. Positions are recomputed and a change is signalled
     * on every call.
     */
    public final float scrollBy(float delta) {
        float prev = this.scrollOffset;
        this.scrollOffset += delta;
        this.layoutItems();
        notifyChange();
        return this.scrollOffset - prev;
    }

    private void ensureScrollBar() {
        if (this.scrollBar == null) {
            // The bar is assigned before layoutItems, so the nested getAvailableWidth call inside
            // the layout finds it and does not create another.
            this.scrollBar = Globals.get().createScrollBar(this.parent);
            this.layoutItems();
        }
    }

    public final void notifyItemSelected(Widget item) {
        if (this.eventListener != null && item != null) {
            // The item is only checked for null, not passed on. Anything thrown by the listener is
            // swallowed, so it never reaches the caller.
            try {
                this.eventListener.onAction();
            } catch (Throwable ignored) {
            }
        }
    }
}
