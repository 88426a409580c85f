package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full screen of the widget toolkit: a title bar and the items of its {@link ItemList} below
 * it (or a {@link MenuView} body of widgets when a subclass creates one). It is a screen of the
 * master canvas (KeyMapper), whose menu bar shows its commands; it moves the focus between the
 * items with the navigation keys, and the select key hands the focused item to its listener.
 */
public abstract class Container extends KeyMapper implements ItemOwner {

    /** The title and the items. */
    public ItemList list;

    public ItemStyle attributes;

    /** Told when a text item of this screen changes (see onSearchChanged). */
    public Container listener;

    /** Drawn behind the items when set. */
    public Image thumbnail;

    /** When set, items draw their plain images even when focused. */
    public boolean highContrast;

    private final Vector registered = new Vector();

    private final Vector shown = new Vector();

    private MenuView body;

    private Image background;

    private boolean backgroundCentered;

    private int width;

    private int height;

    public Container(ItemList list, ItemStyle style) {
        // A null list becomes an empty one with an empty title, so list is never null.
        this.list = list != null ? list : new ItemList("");
        this.attributes = style;
        this.list.setAttributes(style);
        // Called from the constructor, so an override runs before the subclass's own fields are
        // set.
        this.body = createDelegate(style);
        GraphicsUtils utils = GraphicsUtils.getInstance();
        // Starts at the full screen size; show sets the canvas's screen area before showing.
        this.width = utils.width;
        this.height = utils.height;
    }

    /** Body of widgets shown instead of the items; none by default. */
    public MenuView createDelegate(ItemStyle style) {
        return null;
    }

    /** Replaces the body of widgets shown instead of the items. */
    final void setDelegate(MenuView view) {
        this.body = view;
        layoutItems();
    }

    final MenuView getDelegate() {
        return body;
    }

    /** The canvas all containers are shown on. */
    public static Displayable getSelected() {
        return getInstance();
    }

    // ---- size and layout ----

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
        layoutItems();
    }

    /** Places the title, the viewport and the items for the present size. */
    public void layoutItems() {
        // The viewport starts below the title, which list.measure reports.
        list.setBounds(0, 0, width);
        int top = getTop();
        list.setViewport(top, height);
        list.layout(width);
        if (body != null) {
            body.setPosition(0, top);
            body.setSize(width, height - top);
            body.layoutItems();
        }
    }

    public int getTop() {
        return list.measure();
    }

    public final int getBottom() {
        return height;
    }

    public final int getContentWidth() {
        return width;
    }

    public final int getContentHeight() {
        // The screen height less the title, e.g. 320 - 40 = 280.
        return height - getTop();
    }

    public final int getViewportHeight() {
        return list.getViewBottom() - list.getViewTop();
    }

    public final void updateScroll() {
        list.ensureVisible();
    }

    public final void refresh() {
        layoutItems();
        invalidate();
    }

    // ---- items ----

    public final int getItemCount() {
        return list.itemCount();
    }

    public final FormItem getItem(int index) {
        return list.getItem(index);
    }

    public final int getSelectedIndex() {
        return list.selectedIndex;
    }

    public int getColumnCount() {
        return list.getColumns();
    }

    /** Style of the item at index, or the screen's style when there is no such item. */
    public final ItemStyle styleFor(int index) {
        FormItem item = list.getItem(index);
        if (item != null && item.getStyle() != null) {
            return item.getStyle();
        }
        return attributes;
    }

    /** Text of the item at index when it is a label, else "". */
    public String getItemLabel(int index) {
        FormItem item = getItem(index);
        if (item instanceof LabelItem) {
            return ((LabelItem) item).text;
        }
        return "";
    }

    public final void addItem(FormItem item) {
        // The parent is set before the item is added, so it can reach this screen during layout.
        item.parent = this;
        list.addItem(item);
        refresh();
    }

    public final void addItem(FormItem item, ItemStyle style) {
        if (style != null) {
            item.applyStyle(style);
        }
        addItem(item);
    }

    /** Adds a line of text as a label item in the screen's style. */
    public final void appendText(String text) {
        addItem(new LabelItem(null, text, attributes));
    }

    /** Removes every item. */
    public final void reset() {
        list.removeAll();
        refresh();
    }

    /** Shows another item model (title and items) on this screen. */
    public final void setList(ItemList newList) {
        if (newList == null) {
            return;
        }
        for (int i = 0; i < newList.itemCount(); i++) {
            // Items of the new list are owned by this screen; those of the old list keep their
            // parent.
            newList.getItem(i).parent = this;
        }
        newList.setAttributes(attributes);
        this.list = newList;
        refresh();
    }

    public final void setSelected(FormItem item) {
        int index = list.indexOf(item);
        if (index >= 0) {
            list.setSelected(index);
        }
    }

    public final void setBackground(Image image, boolean centered) {
        this.background = image;
        this.backgroundCentered = centered;
        invalidate();
    }

    /** Called when a text item of this screen changed; nothing by default. */
    public void onSearchChanged(FormItem item) {
    }

    // ---- ItemOwner ----

    /** The key last selected by a focused item (see NamedItem); it is shown as the title. */
    public final String selectedKey() {
        return list.text;
    }

    public final void select(String key) {
        list.text = key;
        refresh();
    }

    // ---- commands ----

    /** Makes command the select command; with show it is also put on the screen. */
    public final void setSelectCommand(Command command, boolean show) {
        this.defaultCommand = command;
        if (show) {
            addCommand(command);
        }
    }

    /** Remembers a command this screen may show (see showCommand/commitCommands). */
    public final void registerCommand(Command command) {
        // No duplicates; registered commands are never taken out of this list.
        if (command != null && !registered.contains(command)) {
            registered.addElement(command);
        }
    }

    /** Marks a command to be shown at the next commitCommands. */
    public final void showCommand(Command command) {
        if (command != null && !shown.contains(command)) {
            shown.addElement(command);
        }
        // Registering too means a later commit that has no mark for it takes it off the screen.
        registerCommand(command);
    }

    /**
     * Puts the commands marked by showCommand on the screen and takes the other registered ones
     * off; the marks are then cleared for the next round.
     */
    public final void commitCommands() {
        // With A and B registered and only A marked, B comes off the screen; commands never
        // registered are left as they are.
        for (int i = 0; i < registered.size(); i++) {
            Command c = (Command) registered.elementAt(i);
            if (!shown.contains(c)) {
                commands.removeElement(c);
            }
        }
        for (int i = 0; i < shown.size(); i++) {
            Command c = (Command) shown.elementAt(i);
            if (!commands.contains(c)) {
                commands.addElement(c);
            }
        }
        // Marks last one commit, so a command not marked again goes off at the next one.
        shown.removeAllElements();
        refreshCommands();
    }

    public final void addCommand(Command command) {
        if (command != null && !commands.contains(command)) {
            commands.addElement(command);
            refreshCommands();
        }
    }

    /** Adds a command; with primary it also becomes the select command. */
    public final void addCommand(Command command, boolean primary) {
        if (primary && command != null) {
            defaultCommand = command;
        }
        addCommand(command);
    }

    public final void removeCommand(Command command) {
        if (command == null) {
            return;
        }
        // Removing the select command clears it, so FIRE no longer runs a command that is gone.
        if (command == defaultCommand) {
            defaultCommand = null;
        }
        if (commands.removeElement(command)) {
            refreshCommands();
        }
    }

    public final void showCommand(Command command, boolean visible) {
        if (visible) {
            addCommand(command);
        } else {
            removeCommand(command);
        }
    }

    public final void clearCommands() {
        commands.removeAllElements();
        defaultCommand = null;
        refreshCommands();
    }

    /** Brings the menu bar's commands in line with this screen's when it is shown. */
    public final void refreshCommands() {
        // A hidden screen only changes its own list; the menu bar is not touched.
        if (isShown()) {
            getInstance().refreshCommands();
        }
    }

    public final void notifyUpdate() {
        invalidate();
    }

    // ---- showing ----

    /** Shows this screen in the screen area of the master canvas, and the canvas on the display. */
    public final void show(Display display) {
        // Sized to the canvas screen area before it is attached.
        setSize(getInstance().getWidth(), getInstance().getScreenHeight());
        super.attach(display);
    }

    /** The screen area of the canvas changed size. */
    public void resize(int w, int h) {
        setSize(w, h);
    }

    /** A key the menu bar and the dialogs left to the screen. */
    public void onKeyPressed(int keyCode) {
        // handlePointer is given the key code and its mapped game action.
        handlePointer(keyCode, map(keyCode));
        invalidate();
    }

    public void onKeyRepeated(int keyCode) {
        onKeyPressed(keyCode);
    }

    public void onPointerPressed(int x, int y) {
        handleTap(x, y);
        invalidate();
    }

    public final void attach(Display display) {
        show(display);
    }

    // ---- input ----

    /**
     * Key handling: the body gets the key first; then UP/DOWN move by a row, LEFT/RIGHT by one
     * item, and FIRE hands the focused item to its listener or runs the select command.
     */
    public boolean handlePointer(int keyCode, int action) {
        // A body takes every key and always reports it used.
        if (body != null) {
            body.onKeyPressed(keyCode);
            invalidate();
            return true;
        }
        int count = list.itemCount();
        int index = list.selectedIndex;
        int cols = list.getColumns();
        int next = index;
        switch (action) {
            case Canvas.UP:
                // Up and down move a whole row of the grid: with 3 columns, index 4 goes to 1 or
                // 7; left and right step by one and so wrap across row ends.
                next = index - cols;
                break;
            case Canvas.DOWN:
                next = index + cols;
                break;
            case Canvas.LEFT:
                next = index - 1;
                break;
            case Canvas.RIGHT:
                next = index + 1;
                break;
            case Canvas.FIRE:
                return fire();
            default:
                return false;
        }
        // A move off either end, or on an empty list, is refused and the key reported unused.
        if (count == 0 || next < 0 || next >= count) {
            return false;
        }
        list.setSelected(next);
        invalidate();
        return true;
    }

    private boolean fire() {
        FormItem item = getItem(list.selectedIndex);
        if (item != null && item.listener != null) {
            // The item's listener is preferred and gets the item's own command, else the screen's.
            item.listener.onItemSelected(item.defaultCommand != null ? item.defaultCommand : defaultCommand, item);
            return true;
        }
        Command c = item != null && item.defaultCommand != null ? item.defaultCommand : defaultCommand;
        if (c != null) {
            // Sent through the dispatcher, so it runs after the current event.
            CommandDispatcher.getInstance().dispatch(c);
            return true;
        }
        return false;
    }

    /** A tap selects the item under it; a tap on the selected item chooses it. */
    public boolean handleTap(int x, int y) {
        if (body != null) {
            // A tap reaches the body as a press followed at once by a release.
            body.onPointerPressed(x, y);
            body.onPointerReleased(x, y);
            invalidate();
            return true;
        }
        int index = list.itemAt(x, y);
        if (index < 0) {
            return false;
        }
        // The first tap only selects; a second tap on the same item fires it.
        if (index == list.selectedIndex) {
            return fire();
        }
        list.setSelected(index);
        invalidate();
        return true;
    }

    // ---- painting ----

    public void paint(Graphics g) {
        // The whole clip is filled, also where a subclass has moved the origin.
        g.setColor(ThemeColors.getBackgroundColor());
        g.fillRect(0, g.getClipY(), width, g.getClipHeight());
        if (attributes != null && attributes.background != null) {
            attributes.background.paint(g, 0, g.getClipY(), width, g.getClipHeight());
        }
        int top = list.measure();
        if (background != null) {
            if (backgroundCentered) {
                // Centred in the area below the title.
                g.drawImage(background, width / 2, top + (height - top) / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawImage(background, 0, top, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (thumbnail != null) {
            g.drawImage(thumbnail, width / 2, top + (height - top) / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (body != null) {
            // The body is drawn in place of the items; the title is drawn last, on top of both.
            body.paint(g);
        } else {
            list.paintItems(g, 0);
        }
        list.paint(g);
    }
}
