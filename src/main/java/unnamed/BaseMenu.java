package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the command bar at the foot of the canvas: it gives the canvas the MenuView2 view of
 * the bar (pointer, key and paint calls of the canvas go to the bar's handlers) and tells the soft
 * keys apart: the select key is the left soft key, the back key the centre (fire) key, the menu key
 * the right soft key and the navigation key the clear key.
 */
public abstract class BaseMenu implements MenuView2 {

    private boolean focused;

    private boolean scrollable;

    private boolean wrapping;

    /** True until the bar is painted after a change. */
    private boolean dirty = true;

    public abstract boolean handlePointerPressed(int x, int y);

    public abstract boolean handlePointer(int x, int y);

    public abstract boolean handleKey(int keyCode);

    public abstract boolean handleKeyReleased(int keyCode);

    public abstract boolean isMenuShown();

    public abstract void paint(Graphics graphics);

    public final boolean isSelectKey(int keyCode) {
        // The codes the left soft key reports on different phones.
        return keyCode == -6 || keyCode == -21 || keyCode == 21;
    }

    public final boolean isBackKey(int keyCode) {
        if (keyCode == -5 || keyCode == -20 || keyCode == 20) {
            return true;
        }
        // Any other negative key that the canvas maps to FIRE counts as back too, unless it is a
        // soft key or the clear key; positive (character) codes never reach this check.
        return keyCode < 0 && !isSelectKey(keyCode) && !isMenuKey(keyCode) && !isNavigationKey(keyCode)
                && KeyMapper.map(keyCode) == Canvas.FIRE;
    }

    public final boolean isMenuKey(int keyCode) {
        return keyCode == -7 || keyCode == -22 || keyCode == 22;
    }

    public final boolean isNavigationKey(int keyCode) {
        // The clear key under its two codes.
        return keyCode == -8 || keyCode == -11;
    }

    /**
     * True when the command can sit alone in the right column beside the other: it is a command
     * that leaves (back, cancel, exit, stop) and the other is not one that leaves with a higher
     * priority (a lower number).
     */
    public final boolean canCoexist(Command command, Command other) {
        if (command == null || !leaves(command)) {
            return false;
        }
        // A tie in priority favours this command; e.g. back at 1 beside exit at 2 gives true, and
        // back at 2 beside exit at 1 gives false.
        return other == null || !leaves(other) || command.getPriority() <= other.getPriority();
    }

    private static boolean leaves(Command command) {
        int type = command.getCommandType();
        return type == Command.BACK || type == Command.CANCEL || type == Command.EXIT || type == Command.STOP;
    }

    // ---- MenuView2 ----

    /** The bar itself has no chosen entry; its popup keeps its own. */
    public int getSelectedIndex() {
        return -1;
    }

    public final boolean hitTest(int x, int y) {
        // Taken when the bar's own press handler claims the point.
        return handlePointerPressed(x, y);
    }

    /** A drag is taken while the popup is open, so it does not reach the screen below. */
    public final boolean handleDrag(int x, int y) {
        return isMenuShown();
    }

    public final boolean handlePress(int x, int y) {
        // Marked dirty before the handler, so the bar repaints even when the press is not handled.
        this.dirty = true;
        return handlePointer(x, y);
    }

    public final boolean isEnabledAt(int keyCode) {
        this.dirty = true;
        return handleKey(keyCode);
    }

    public final boolean isVisibleAt(int keyCode) {
        // A release does not mark the bar dirty.
        return handleKeyReleased(keyCode);
    }

    public final boolean hasFocus() {
        // An open popup keeps the focus even when the bar itself is not focused.
        return this.focused || isMenuShown();
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
        this.dirty = true;
    }

    public final void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public final void setWrapping(boolean wrapping) {
        this.wrapping = wrapping;
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    public final void paintMenu(Graphics graphics) {
        paint(graphics);
        // Cleared only after painting, so a change made before it is painted is not lost.
        this.dirty = false;
    }
}
