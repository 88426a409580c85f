/*
 * Manages the canvas's soft-key bar. setItems diffs the supplied commands against its own
 * MenuItems, assignItems places them in the overflow, middle and right slots (adding a popup and a
 * cancel item when more than three exist), and layoutItems positions them at column centres. Key
 * and pointer handlers dispatch to whichever slot is active and send the command to the listener
 * with the canvas as the displayable. In auto-hide mode a timer collapses the bar to zero height,
 * and canvas.refreshSize is called whenever the height changes. setTheme must run before a popup
 * is built, because the more and cancel commands are created there.
 */
package unnamed;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Bottom command bar of the canvas, with three columns: overflow on the left, the primary command
 * in the middle, and a lone or alternate command on the right.
 */
public final class MenuBar extends BaseMenu {

   
    private MasterCanvasAbstract canvas;

   
    private CommandListener listener;

   
    /**
     * MenuItems kept in the order their commands were first seen. syncItems adds and removes
     * entries, and the over-three layout passes this same Vector to the popup.
     */
    private Vector items;

   
    /**
     * Command shown in the middle slot. setPrimaryCommand and moreCommand's action use it to
     * restore the middle, and the over-three layout sets it to defaultCommand.
     */
    private Command lastCommand;

   
    /**
     * Overflow sits in the left column and middle in the centre. Right and alternate share the
     * right column; alternate is drawn and used only while the popup is open.
     */
    private MenuItem overflowItem;
    private MenuItem middleItem;
    private MenuItem rightItem;
    private MenuItem alternateItem;

   
    /**
     * Built by createCommands from the theme labels, so these stay null until setTheme is called.
     */
    private Command moreCommand;
    private Command cancelCommand;
    private Command defaultCommand;

   
    /**
     * While autoHide is on, hidden collapses the bar: getBarHeight reports 0 and paint draws
     * nothing.
     */
    private boolean autoHide = false;

   
    private boolean hidden = false;

   
    /**
     * When false, the select, back and menu keys no longer reveal a hidden bar and are handled as
     * if it were shown.
     */
    private boolean closable = true;

   
    /**
     * Pending delayed hide. At most one is kept, because scheduleHide cancels the old one first.
     */
    private TimerTask hideTask;

   
    public AppHost theme;

   
    /**
     * Chooses between the theme background and opaque black in getBackgroundColor.
     */
    private boolean themed = true;

   
    public MenuBar(MasterCanvasAbstract canvas, CommandListener listener) {
        this.items = new Vector();
        this.canvas = canvas;
        this.listener = listener;
    }

    /**
     * Commands are created after the theme is stored because their labels come from it.
     */
    public final void setTheme(AppHost theme) {
        this.theme = theme;
        createCommands();
    }

   
    /**
     * Only the overflow item learns the new size here.
     */
    public final void onSizeChanged(int width, int height) {
        if (overflowItem != null) {
            overflowItem.resize(width, height);
        }
    }

   
    /**
     * syncItems is the left operand, so it always runs and updates items even when defaultChanged
     * is true. Slots are reassigned and laid out only if something changed. With autoHide and a
     * focus handler, any pending hide is cancelled.
     */
    public final synchronized void setItems(Vector items, Command defaultCommand, boolean defaultChanged) {
        boolean itemsChanged;
        if ((itemsChanged = syncItems(items)) || defaultChanged) {
            this.defaultCommand = defaultCommand;
            assignItems();
            layoutItems();
            
            if (canvas.hasFocusHandler() && autoHide) {
                cancelHide();
            }
        }
    }

   
    /**
     * Passing the overflow item's own command (moreCommand once a popup exists) puts
     * defaultCommand back in the middle instead. A new MenuItem replaces the old middle item on
     * each call.
     */
    public final void setPrimaryCommand(Command command) {
        if (overflowItem != null && command == overflowItem.command) {
            lastCommand = defaultCommand;
        } else {
            lastCommand = command;
        }
        middleItem = new MenuItem(this, this.lastCommand);
        middleItem.setVisible(true);
        layoutItems();
        canvas.repaint();
    }

   
    public final int getBarHeight() {
        return !hidden ? getDefaultBarHeight() : 0;
    }

   
    private static int getDefaultBarHeight() {
        int h = 7;
        
        // The height is 7 fixed pixels plus the font height plus 2, so a 16-pixel font gives 25.
        h += MenuItem.font.getHeight() + 2;
        
        return h;
    }

    public final boolean isOverflowOpen() {
        return overflowItem != null && overflowItem.isOpen();
    }

    /**
     * Pressed and released events return true only while the popup is open.
     */
    public final boolean handlePointerPressed(int x, int y) {
        return isOverflowOpen();
    }

    public final boolean handlePointerReleased(int x, int y) {
        return isOverflowOpen();
    }

   
    /**
     * The order sets priority: overflow, then middle, then whichever of alternate and right is in
     * the right column at the moment.
     */
    public final boolean handlePointer(int x, int y) {
        // Popup state is read before any item handles the event, so both the right-column choice
        // and the fallback result use the state at entry. If no item takes the event, an open
        // popup still consumes it by returning true.
        boolean overflowOpen = isOverflowOpen();
        if (overflowItem != null) {
            if (overflowItem.handlePointer(x, y, listener, canvas)) {
                return true;
            }
        }
        if (middleItem != null) {
            if (middleItem.handlePointer(x, y, listener, canvas)) {
                return true;
            }
        }
        if (overflowOpen) {
            if (alternateItem != null) {
                if (alternateItem.handlePointer(x, y, listener, canvas)) {
                    return true;
                }
            }
        } else if (rightItem != null) {
            if (rightItem.handlePointer(x, y, listener, canvas)) {
                return true;
            }
        }
        return overflowOpen;
    }

   
    /**
     * Each key kind first checks whether it should only reveal a hidden bar; otherwise it fires a
     * slot's command through the listener. Keys that fire nothing return isOverflowOpen evaluated
     * after the action.
     */
    public final boolean handleKey(int keyCode) {
        if (isSelectKey(keyCode)) {
            // Select reveals without starting the hide timer, while back and menu reveal with a
            // 5000 ms timer.
            if (autoHide && hidden && closable) {
                reveal(false);
                return true;
            }
            if (overflowItem != null) {
                if (overflowItem.command != null) {
                    // With the popup closed, select fires the overflow command, which is
                    // moreCommand once a popup exists.
                    if (!isOverflowOpen()) {
                        listener.commandAction(overflowItem.command, canvas);
                        return true;
                    }
                }
            }
        } else if (isBackKey(keyCode)) {
            if (autoHide && hidden && closable) {
                reveal(true);
                return true;
            }
            if (middleItem != null && middleItem.command != null) {
                
                // GraphicsUtils is resized to the canvas width and screen height before the middle
                // command runs.
                GraphicsUtils.getInstance().setSize(canvas.getWidth(), canvas.getScreenHeight());
                
                listener.commandAction(middleItem.command, canvas);
                // After a group command, or when there is no overflow, hidden is set directly
                // without calling refreshSize. Otherwise the popup is closed and a 5000 ms hide is
                // scheduled.
                if (middleItem.command instanceof GroupCommand || overflowItem == null) {
                    if (canvas.hasFocusHandler() && autoHide) {
                        hidden = true;
                    }
                } else {
                    overflowItem.collapse();
                    scheduleHide(5000);
                }
                return true;
            }
        } else if (isMenuKey(keyCode)) {
            if (autoHide && hidden && closable) {
                reveal(true);
                return true;
            }
            if (isOverflowOpen()) {
                // While the popup is open the right column holds the alternate item, which
                // assignItems gives cancelCommand.
                listener.commandAction(alternateItem.command, canvas);
                return true;
            } else if (rightItem != null && rightItem.command != null) {
                listener.commandAction(rightItem.command, canvas);
                return true;
            }
        } else if (isNavigationKey(keyCode)) {
            // Navigation keys act like the menu key but never reveal a hidden bar.
            if (isOverflowOpen()) {
                listener.commandAction(alternateItem.command, canvas);
                return true;
            } else if (rightItem != null && rightItem.command != null) {
                listener.commandAction(rightItem.command, canvas);
                return true;
            }
        } else if (isOverflowOpen()) {
            // Other keys reach the popup only when it is open and more than one item exists.
            if (items.size() > 1) {
                overflowItem.handleKey(keyCode, listener, canvas);
            }
        }
        return isOverflowOpen();
    }

   
    /**
     * While the popup is open, a release is dispatched just like a press; otherwise it is not
     * consumed.
     */
    public final boolean handleKeyReleased(int code) {
        if (isOverflowOpen()) {
            return handleKey(code);
        }
        return isOverflowOpen();
    }

    /** True when the bar has no commands. */
    public final boolean isEmpty() {
        return items.size() == 0;
    }

    public final boolean isMenuShown() {
        return isOverflowOpen();
    }

   
    public final void setThemed(boolean themed) {
        this.themed = themed;
    }

    /**
     * 0xFF000000 is opaque black in ARGB.
     */
    public final int getBackgroundColor() {
        return themed ? ThemeColors.getBackgroundColor() : 0xFF000000;
    }

    /**
     * Enabling hides the bar at once and disabling shows it. refreshSize lets the canvas recompute
     * space for the changed bar height.
     */
    public final void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        hidden = autoHide;
        
        canvas.refreshSize();
    }

    public final void setClosable(boolean closable) {
        this.closable = closable;
    }

    public final void paint(Graphics graphics) {
        
        if (hidden) {
            return;
        }
        // The bar is drawn just below the screen area, starting at the scene offset plus the
        // screen height. Each column is a third of the width, so at 240 pixels the separators fall
        // at 80 and 160.
        int y = canvas.getSceneOffset() + canvas.getScreenHeight();
        int width = canvas.getWidth();
        int columnWidth = width / 3;
        int barHeight = getBarHeight();
        
        
        // The top shadow strip fades from highlight to shadow and the rest of the bar fades back,
        // so together the two gradients fill barHeight.
        GraphicsUtils.getInstance().drawLinearGradient(graphics, 0, y, width, ThemeColors.shadowHeight, ThemeColors.getHighlightColor(), ThemeColors.getShadowColor());
        
        GraphicsUtils.getInstance().drawLinearGradient(graphics, 0, y + ThemeColors.shadowHeight, width, barHeight - ThemeColors.shadowHeight, ThemeColors.getShadowColor(), ThemeColors.getHighlightColor());
        
        // column separators
        graphics.setColor(0x555555);
        graphics.drawLine(columnWidth, y, columnWidth, y + barHeight);
        graphics.drawLine(columnWidth << 1, y, columnWidth << 1, y + barHeight);
        // While the popup is open the overflow slot is not drawn in the bar. Instead its popup is
        // painted last so it overlays the middle and alternate items, and the middle item is drawn
        // with the theme highlight.
        if (overflowItem != null && !isOverflowOpen()) {
            overflowItem.paint(graphics);
        }
        if (middleItem != null) {
            if (isOverflowOpen()) {
                middleItem.paint(graphics, theme.highlight);
            } else {
                middleItem.paint(graphics);
            }
        }
        if (isOverflowOpen()) {
            if (alternateItem != null) {
                alternateItem.paint(graphics);
            }

            if (overflowItem != null) {
                overflowItem.paintPopup(graphics);
            }
        } else if (rightItem != null) {
            rightItem.paint(graphics);
        }
    }

    /**
     * Items are laid out again before the canvas resizes. The 5000 ms hide timer starts only when
     * resetTimeout is true.
     */
    private void reveal(boolean resetTimeout) {
        hidden = false;
        
        layoutItems();
        canvas.refreshSize();
        if (autoHide && resetTimeout) {
            scheduleHide(5000);
        }
    }

    // hides the bar after the given delay; a delay of 0 hides it at once
    private void scheduleHide(int delayMs) {
        // Does nothing unless autoHide is on. Any earlier pending hide is cancelled, so only the
        // newest delay counts.
        if (autoHide) {
            cancelHide();
            if (delayMs == 0) {
                hideNow();
            } else {
                hideTask = new TimerTask() {
                    public final void run() {
                        hideNow();
                    }
                };
                // The task runs hideNow once, after delayMs milliseconds.
                GraphicsUtils.scheduleOnce(hideTask, delayMs);
            }
        }
    }

    private void cancelHide() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    /**
     * autoHide is checked again because a task scheduled earlier may fire after auto-hide was
     * turned off.
     */
    private void hideNow() {
        if (autoHide) {
            hidden = true;
            canvas.refreshSize();
        }
    }

    public final boolean isHidden() {
        return hidden;
    }

   
    /**
     * Returns 1 when GraphicsUtils reports a rotated display and -1 otherwise.
     */
    public static int getDirection() {
        if (GraphicsUtils.isRotated()) {
            return 1;
        }
        return -1;
    }

    /**
     * Diffs newItems against items by Command.equals in two passes, keeping existing MenuItems for
     * commands still present. For example, items for A and B with newItems B, C first adds C, then
     * removes A, leaving B, C and returning true. Null entries are skipped, and a repeated command
     * is added only once because the second look finds the first copy. A null newItems empties
     * items.
     */
    private boolean syncItems(Vector newItems) {
        boolean itemsChanged = false;
        if (newItems != null) {
            for (int i = 0; i < newItems.size(); i++) {
                Command command;
                if ((command = (Command) newItems.elementAt(i)) != null) {
                    boolean commFound = false;
                    for (int j = 0; j < items.size(); j++) {
                        Command itemCommand = ((MenuItem) items.elementAt(j)).command;
                        if (itemCommand.equals(command)) {
                            commFound = true;
                            break;
                        }
                    }
                    if (!commFound) {
                        items.addElement(createItem(this, command));
                        itemsChanged = true;
                    }
                }
            }
            for (int i = 0; i < items.size(); i++) {
                MenuItem item;
                Command itemComm = (item = (MenuItem) items.elementAt(i)).command;
                boolean commFound = false;
                for (int j = 0; j < newItems.size(); j++) {
                    if (itemComm.equals((Command) newItems.elementAt(j))) {
                        commFound = true;
                        break;
                    }
                }
                // i steps back because removeElement shifts the later items left; without this the
                // next item would be skipped.
                if (!commFound) {
                    items.removeElement(item);
                    itemsChanged = true;
                    i--;
                }
            }
        } else if (items != null && items.size() > 0) {
            items.removeAllElements();
            itemsChanged = true;
        }
        return itemsChanged;
    }

   
    /**
     * Group commands are expanded recursively, so nested groups build nested CommandItems.
     * NullScreen commands get a SimpleItem and all others get a plain MenuItem.
     */
    private MenuItem createItem(MenuBar menu, Command command) {
        MenuItem item;
        if (command instanceof GroupCommand) {
            
            Vector commands = ((GroupCommand) command).commands;
            
            Vector submenuItems = new Vector();
            for (int i = 0; i < commands.size(); i++) {
                MenuItem subItem = createItem(menu, (Command) commands.elementAt(i));
                submenuItems.addElement(subItem);
            }
            item = new CommandItem(menu, command, submenuItems, true);
        } else if (command instanceof NullScreen) {
            item = new SimpleItem(menu, command);
        } else {
            item = new MenuItem(menu, command);
        }
        return item;
    }

    /**
     * x positions are column centres: at a width of 240 each column is 80 wide and items sit at
     * 40, 120 and 200, with right and alternate sharing 200. The y is the extra height plus the
     * screen height plus 2.
     */
    private void layoutItems() {
        int screenWidth = canvas.getWidth();
        int screenHeight = canvas.getScreenHeight();
        int bottom = GraphicsUtils.getExtraHeight() + screenHeight + 2;
        int itemWidth = screenWidth / 3;
        int leftX = itemWidth >> 1;
        int centerX = itemWidth + leftX;
        int rightX = itemWidth + centerX;
        if (overflowItem != null) {
            overflowItem.setPosition(leftX, bottom);
            overflowItem.setWidth(itemWidth);
        }
        if (rightItem != null) {
            rightItem.setPosition(rightX, bottom);
            rightItem.setWidth(itemWidth);
        }
        if (alternateItem != null) {
            alternateItem.setPosition(rightX, bottom);
            alternateItem.setWidth(itemWidth);
        }
        if (middleItem != null) {
            middleItem.setPosition(centerX, bottom);
            middleItem.setWidth(itemWidth);
        }
    }

    private void createCommands() {
        // Opening the popup restores the last primary command in the middle and cancels any
        // pending hide, so the bar stays up while the popup is shown.
        moreCommand = new AbstractActionCommand(theme.moreLabel, Command.OK, 1) {
            public final void onAction() {
                if (!isOverflowOpen()) {
                
                    setPrimaryCommand(lastCommand);
                    overflowItem.activate(listener, canvas);
                    cancelHide();
                }
            }
        };
        // Closing the popup starts a 5000 ms hide; the repaint happens even when there is no
        // overflow item.
        cancelCommand = new AbstractActionCommand(theme.cancelLabel, Command.CANCEL, 1) {
            public final void onAction() {
                if (overflowItem != null) {
                    overflowItem.collapse();
                    scheduleHide(5000);
                }
                canvas.repaint();
            }
        };
    }

   
    // spreads the commands over the right, middle and overflow slots of the bar
    private void assignItems() {
        // Slots are cleared first, so an empty items list leaves overflow, middle and right null.
        overflowItem = null;
        middleItem = null;
        rightItem = null;
        if (items != null && items.size() > 0) {
            if (items.size() == 1) {
               
                MenuItem item;
                // With one command, canCoexist against null decides between the right and middle
                // slots.
                if (canCoexist((item = (MenuItem) items.elementAt(0)).command, null)) {
                    rightItem = item;
                } else {
                    middleItem = item;
                }
            } else if (items.size() == 2) {
                MenuItem firstItem = (MenuItem) items.elementAt(0);
                MenuItem secondItem = (MenuItem) items.elementAt(1);
                // With two commands, the first one that canCoexist with the other goes right and
                // the other goes middle. If neither does, the default command goes middle and the
                // other overflows; when neither is the default, the second goes middle.
                if (canCoexist(firstItem.command, secondItem.command)) {
                    middleItem = secondItem;
                    rightItem = firstItem;
                } else if (canCoexist(secondItem.command, firstItem.command)) {
                    middleItem = firstItem;
                    rightItem = secondItem;
                } else {
                    if (defaultCommand == firstItem.command) {
                        middleItem = firstItem;
                        overflowItem = secondItem;
                    } else {
                        middleItem = secondItem;
                        overflowItem = firstItem;
                    }
                }
            } else if (items.size() == 3) {
                MenuItem firstItem = (MenuItem) items.elementAt(0);
                MenuItem secondItem = (MenuItem) items.elementAt(1);
                MenuItem thirdItem = (MenuItem) items.elementAt(2);
                // An item counts as alone only if canCoexist holds against both others. The first
                // alone item, checked in order 1, 2, 3, takes the right slot, and defaultCommand
                // picks the middle from the remaining two.
                boolean firstAlone = canCoexist(firstItem.command, thirdItem.command)
                        && canCoexist(firstItem.command, secondItem.command);
                boolean secondAlone = canCoexist(secondItem.command, thirdItem.command)
                        && canCoexist(secondItem.command, firstItem.command);
                boolean thirdAlone = canCoexist(thirdItem.command, firstItem.command)
                        && canCoexist(thirdItem.command, secondItem.command);
                if (firstAlone) {
                    if (defaultCommand == secondItem.command) {
                        middleItem = secondItem;
                        overflowItem = thirdItem;
                    } else {
                        middleItem = thirdItem;
                        overflowItem = secondItem;
                    }
                    rightItem = firstItem;
                } else if (secondAlone) {
                    if (defaultCommand == thirdItem.command) {
                        middleItem = thirdItem;
                        overflowItem = firstItem;
                    } else {
                        middleItem = firstItem;
                        overflowItem = thirdItem;
                    }
                    rightItem = secondItem;
                } else if (thirdAlone) {
                    if (defaultCommand == firstItem.command) {
                        middleItem = firstItem;
                        overflowItem = secondItem;
                    } else {
                        middleItem = secondItem;
                        overflowItem = firstItem;
                    }
                    rightItem = thirdItem;
                } else { 
                    // With no alone item, the default decides the middle: a default equal to the
                    // third gives middle third, overflow first, right second. Without a matching
                    // default, middle, overflow and right take the first, second and third items.
                    if (defaultCommand == secondItem.command) {
                        middleItem = secondItem;
                        overflowItem = firstItem;
                        rightItem = thirdItem;
                    } else if (defaultCommand == thirdItem.command) {
                        middleItem = thirdItem;
                        overflowItem = firstItem;
                        rightItem = secondItem;
                    } else {
                        middleItem = firstItem;
                        overflowItem = secondItem;
                        rightItem = thirdItem;
                    }
                }
            } else {
                // more than three commands: the rest go into a popup menu
                MenuItem aloneItem = null;
                MenuItem defaultItem = null;
                // Each item whose command passes canCoexist against the current pick replaces it,
                // so the last passing item wins. The same loop finds the item holding
                // defaultCommand.
                for (int i = 0; i < items.size(); i++) {
                    MenuItem item = (MenuItem) items.elementAt(i);
                    Command aloneItemComm = aloneItem != null ? aloneItem.command : null;
                    if (canCoexist(item.command, aloneItemComm)) {
                        aloneItem = item;
                    }
                    if (item.command == defaultCommand) {
                        defaultItem = item;
                    }
                }
                if (aloneItem != null) {
                    // The right item wraps the chosen command in a new MenuItem, or a null command
                    // when none passed, and the chosen item is removed from items.
                    rightItem = new MenuItem(this, aloneItem.command);
                    items.removeElement(aloneItem);
                } else {
                    rightItem = new MenuItem(this, null);
                }
                // While the popup is open, the right column offers cancel.
                alternateItem = new MenuItem(this, cancelCommand);
                // The default is removed from the popup list because it is shown in the middle.
                // Since these removals change items, the next syncItems sees those commands as
                // missing and creates new MenuItems for them.
                if (defaultItem != null) {
                    items.removeElement(defaultItem);
                }
                if (overflowItem != null && overflowItem instanceof CommandItem) {
                    ((CommandItem) overflowItem).updateCommands(moreCommand, items);
                } else {
                    // The popup receives moreCommand and the items Vector itself, which now holds
                    // only the commands not shown elsewhere.
                    overflowItem = new PopupMenu(this, moreCommand, items);
                }
                // lastCommand is set so moreCommand's action can put the default back in the
                // middle.
                middleItem = new MenuItem(this, defaultCommand);
                lastCommand = defaultCommand;
            }
        }
        // Each filled slot is made visible.
        if (overflowItem != null) {
            overflowItem.setVisible(true);
        }
        if (middleItem != null) {
            middleItem.setVisible(true);
        }
        if (rightItem != null) {
            rightItem.setVisible(true);
        }
        if (alternateItem != null) {
            alternateItem.setVisible(true);
        }
    }
}
