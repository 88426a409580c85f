/*
 * Contract for a menu overlay. It takes a Vector of items with a command and an expanded flag,
 * answers selection and per-index enabled and visible queries, handles hits, drags and presses by
 * coordinate, and holds focus, scroll and wrap settings. It also reports a dirty flag and paints
 * itself.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface MenuView2 extends Overlay {

    void setItems(Vector items, Command command, boolean expanded);

    int getSelectedIndex();

    boolean isEmpty();

    boolean hitTest(int x, int y);

    boolean handleDrag(int x, int y);

    boolean handlePress(int x, int y);

    boolean isEnabledAt(int index);

    boolean isVisibleAt(int index);

    boolean hasFocus();

    void setFocused(boolean focused);

    void setScrollable(boolean scrollable);

    void setWrapping(boolean wrapping);

    boolean isDirty();

    void paintMenu(Graphics graphics);
}
