package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A form screen: a title bar, an optional message line, and a scrolling column of widgets
 * (buttons, text fields, lists) in a {@link MenuView}; sections given as {@link ListEntry} are
 * shown through a {@link MenuForm} with its tab row. The form is shown on the containers' canvas
 * and carries the screen's commands.
 */
public class Form implements CommandHandler {

    /** While set, forms are not repainted (a screen is being left). */
    private static boolean hidden;

    /** Drawn centred behind the widgets when set. */
    public Image backgroundImage;

    private final Container view;

    private final ItemStyle style;

    private MenuView body;

    /**
     * Re-added by clear in the order they were first added.
     */
    private final Vector fixed = new Vector();

    private FormListener formListener;

    private String message;

    private boolean titleVisible = true;

    private boolean shown;

    /** Layout flags for text rows added with append(String, ..): 3 centres them. */
    private int textLayout;

    public Form(ItemList list) {
        this(list, null);
    }

    public Form(ItemList list, ItemStyle style) {
        this(list, 0, false, style);
    }

    /**
     * @param textLayout layout of the text rows added later (3 centres them)
     * @param skin       whether the style is applied as the skin of the widgets
     */
    public Form(ItemList list, int textLayout, boolean skin, ItemStyle style) {
        this.style = style;
        this.textLayout = textLayout;
        this.view = new Container(list, style) {
            public void paint(Graphics g) {
                if (backgroundImage != null) {
                    // Set again on every paint, so a newly assigned image takes effect on the next
                    // paint.
                    setBackground(backgroundImage, true);
                }
                super.paint(g);
                // Drawn after the widgets, so the message line lies on top of them.
                paintMessage(g);
            }

            /** The widgets start under the message line. */
            public int getTop() {
                return super.getTop() + (message != null ? messageHeight() : 0);
            }

            public boolean handlePointer(int keyCode, int action) {
                boolean handled = super.handlePointer(keyCode, action);
                // The listener is told after the container has handled the event, so it sees the
                // new selection.
                notifyChanged(action);
                return handled;
            }
        };
        this.body = new MenuView(view, style);
        // The container hands layout and input to the body; replacing the body needs this call
        // again.
        view.setDelegate(body);
        if (skin && style != null) {
            body.setSkin(true, style);
        }
    }

    // ---- screen geometry ----

    public static int screenWidth() {
        return GraphicsUtils.getInstance().width;
    }

    public static int screenHeight() {
        return GraphicsUtils.getInstance().height;
    }

    /** Width a widget of a form gets: the screen width less a margin on each side. */
    public static int defaultWidth() {
        // E.g. a 240-pixel screen with a 4-pixel margin gives 232.
        return screenWidth() - 2 * ThemeColors.margin;
    }

    /** Height left for the widgets under a title bar. */
    public static int getViewportHeight() {
        // The title bar is one bold medium line plus 4 pixels. With a 16-pixel font on a 320-pixel
        // screen, 300 pixels are left.
        return screenHeight() - (Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight() + 4);
    }

    public static void setHidden(boolean hide) {
        hidden = hide;
    }

    // ---- widgets ----

    public final void add(Widget widget) {
        body.appendItem(widget);
        refresh();
    }

    public final void append(Widget widget) {
        add(widget);
    }

    public final void addWidget(Widget widget) {
        add(widget);
    }

    /** Adds a widget that stays when the form is cleared. */
    public final void addFixed(Widget widget) {
        fixed.addElement(widget);
        add(widget);
    }

    /** Adds a text row (with an optional icon) in the given style. */
    public final void append(String text, Image image, ItemStyle rowStyle) {
        add(createRow(text, image, rowStyle));
    }

    public final void addItem(String text, Image image, ItemStyle rowStyle) {
        append(text, image, rowStyle);
    }

    /** Inserts a text row at index; the rows after it move down. */
    public final void insert(int index, String text, Image image, ItemStyle rowStyle) {
        // The rows are rebuilt: copy all, insert, clear, insert again without layout, then lay out
        // once.
        Vector all = new Vector();
        for (int i = 0; i < body.getItemCount(); i++) {
            all.addElement(body.getItem(i));
        }
        // The index is clamped: -3 inserts first, and past the end appends.
        if (index < 0) {
            index = 0;
        }
        if (index > all.size()) {
            index = all.size();
        }
        all.insertElementAt(createRow(text, image, rowStyle), index);
        int selected = body.selectedIndex;
        body.clear();
        for (int i = 0; i < all.size(); i++) {
            body.insertItem((Widget) all.elementAt(i), false);
        }
        body.layoutItems();
        // The selection is kept by position, so inserting above it moves it to another row; no
        // selection becomes row 0.
        body.selectIndex(selected < 0 ? 0 : selected);
        refresh();
    }

    private Widget createRow(String text, Image image, ItemStyle rowStyle) {
        // Only text layout 3 makes the row centred.
        return new ActionButton(null, image, null, text, textLayout == 3, rowStyle);
    }

    /** Adds a section; the sections are switched with the tab row. */
    public final void addItem(ListEntry section) {
        addItemWithFlag(section, false);
    }

    /** Adds a section and, with show, makes it the visible one. */
    public final void addItemWithFlag(ListEntry section, boolean show) {
        // The first section replaces the plain body with a MenuForm, so widgets added before it
        // are no longer part of the form.
        if (!(body instanceof MenuForm)) {
            body = new MenuForm(view, style);
            view.setDelegate(body);
        }
        ((MenuForm) body).setMenu(section, show);
        refresh();
    }

    /** Replaces the widgets with one body widget in the given style. */
    public final void setBody(Widget widget, ItemStyle bodyStyle) {
        body.clear();
        // The style is applied before the widget is added, so the first layout already uses it.
        if (bodyStyle != null) {
            widget.applyAttributes(bodyStyle);
        }
        add(widget);
    }

    public final void remove(Widget widget) {
        body.markForRemoval(widget);
        refresh();
    }

    /** Removes the first button showing this text. */
    public final void remove(String text) {
        for (int i = 0; i < body.getItemCount(); i++) {
            Widget w = body.getItem(i);
            // A null text matches no button.
            if (w instanceof ActionButton && text != null && text.equals(((ActionButton) w).text)) {
                remove(w);
                return;
            }
        }
    }

    public final void removeAll() {
        body.clear();
        refresh();
    }

    /** Removes every widget except the fixed ones. */
    public final void clear() {
        body.clear();
        for (int i = 0; i < fixed.size(); i++) {
            body.appendItem((Widget) fixed.elementAt(i));
        }
        refresh();
    }

    public final int size() {
        return body.getItemCount();
    }

    public final Widget getItem(int index) {
        return body.getItem(index);
    }

    public final Widget getItemAt(int index) {
        return body.getItem(index);
    }

    /** Text of the button at index, "" for other widgets. */
    public String getLabelAt(int index) {
        Widget w = body.getItem(index);
        return w instanceof ActionButton ? ((ActionButton) w).text : "";
    }

    public final int indexOf(Widget widget) {
        for (int i = 0; i < body.getItemCount(); i++) {
            if (body.getItem(i) == widget) {
                return i;
            }
        }
        return -1;
    }

    public final int getSelected() {
        return body.selectedIndex;
    }

    public final int getSelectedIndex() {
        return body.selectedIndex;
    }

    public final void setSelectedIndex(int index) {
        body.selectIndex(index);
        invalidate();
    }

    public final void setFocus(int index) {
        setSelectedIndex(index);
    }

    public final int getContentHeight() {
        return body.contentHeight;
    }

    // ---- title, header, style ----

    public final void addList(ItemList list) {
        view.setList(list);
    }

    public final void setTitle(String title) {
        view.list.text = title;
        refresh();
    }

    /** Sets the message line shown under the title; null removes it. */
    public final void setMessage(String text) {
        this.message = text;
        refresh();
    }

    public final void setHeader(String text) {
        setMessage(text);
    }

    /** Shows or hides the title bar; a style gives its font. */
    public final void setHeader(boolean visible, ItemStyle headerStyle) {
        titleVisible = visible;
        if (headerStyle != null && headerStyle.font != null) {
            view.list.font = headerStyle.font;
        }
        refresh();
    }

    public final void setSkin(boolean enabled, ItemStyle skin) {
        body.setSkin(enabled, skin);
        refresh();
    }

    public final void setFilter(KeyFilter filter) {
        body.listener = filter;
    }

    public final void setKeyFilter(KeyFilter filter) {
        body.listener = filter;
    }

    public final void setListener(FormListener listener) {
        this.formListener = listener;
    }

    private void notifyChanged(int action) {
        // Reported only with a listener set, and only for action codes 8, 2 and 5.
        if (formListener != null && (action == 8 || action == 2 || action == 5)) {
            Widget w = body.getItem(body.selectedIndex);
            // Nothing is reported when there is no widget at the selected index.
            if (w != null) {
                formListener.onItemChanged(w);
            }
        }
    }

    private static Font messageFont() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /** Height of the message line: a line of its font and a pixel above and below. */
    private static int messageHeight() {
        return messageFont().getHeight() + 2;
    }

    private void paintMessage(Graphics g) {
        if (message == null) {
            return;
        }
        Font f = messageFont();
        // The band sits just under the title bar when it is shown, otherwise at the top.
        int y = titleVisible ? view.list.measure() : 0;
        g.setColor(ThemeColors.getHeaderColor());
        g.fillRect(0, y, screenWidth(), messageHeight());
        g.setColor(ThemeColors.getSelectedTextColor());
        g.setFont(f);
        // The text is cut to the screen width less 2 pixels on each side and drawn 1 pixel below
        // the band's top.
        g.drawString(GraphicsUtils.getInstance().ellipsize(message, screenWidth() - 4, f), 2, y + 1,
                Graphics.TOP | Graphics.LEFT);
    }

    // ---- commands ----

    public final void addCommand(Command command) {
        view.addCommand(command);
    }

    public final void removeCommand(Command command) {
        view.removeCommand(command);
    }

    public final void addCommand(Command command, boolean primary) {
        view.addCommand(command, primary);
    }

    public final void showCommand(Command command, boolean visible) {
        view.showCommand(command, visible);
    }

    public final void clearCommands() {
        view.clearCommands();
    }

    /**
     * setCommand, setBackCommand and setLeftCommand all add the command with no distinction of
     * place.
     */
    public final void setCommand(Command command) {
        view.addCommand(command);
    }

    public final void setBackCommand(Command command) {
        view.addCommand(command);
    }

    public final void setLeftCommand(Command command) {
        view.addCommand(command);
    }

    public final void setSelectCommand(Command command) {
        // Sets the select command without showing it; setDefaultCommand lets the caller choose.
        view.setSelectCommand(command, false);
    }

    public final void setDefaultCommand(Command command, boolean show) {
        view.setSelectCommand(command, show);
    }

    public final void setCommandVisible(Command command, boolean visible) {
        view.showCommand(command, visible);
    }

    public final void refreshCommands() {
        view.refreshCommands();
    }

    // ---- showing ----

    public final void show(Display display) {
        // Stays set after the form is left; isLoaded reports it.
        shown = true;
        view.show(display);
    }

    public final void attach(Display display) {
        show(display);
    }

    public final void attachTo(Display display) {
        show(display);
    }

    /** True once the form has been shown. */
    public final boolean isLoaded() {
        return shown;
    }

    public final void onShow() {
        refresh();
    }

    public final void refresh() {
        // While forms are hidden this does nothing; nothing catches up on the missed repaints when
        // hiding ends.
        if (!hidden) {
            view.refresh();
        }
    }

    public final void repaint() {
        // Only invalidates, without the layout step refresh asks for.
        invalidate();
    }

    public final void invalidate() {
        if (!hidden) {
            view.invalidate();
        }
    }
}
