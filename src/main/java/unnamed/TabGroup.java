/*
 * Shows its children as side-by-side tabs sharing the available width, and routes input to them.
 * Key events go first to the selected tab, then LEFT and RIGHT switch tabs cyclically, and
 * anything left over goes to the superclass. The first tab that handles a pointer event becomes
 * selected. The group's height is the tallest tab seen so far plus margins, and adding a taller
 * tab triggers a relayout of the owner. Owner and attributes are pushed down to every tab.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class TabGroup extends Widget {
    private Vector children;
    private int maxHeight;
    /**
     * Starts at 0. The bounds checks in key handling and painting let out-of-range values pass
     * without delegating.
     */
    public int selectedIndex;

    /**
     * Create a new, empty item.
     */
    public TabGroup() {
        this(null);
    }

    private TabGroup(ItemStyle attrs) {
        super(null, attrs);
        this.children = new Vector();
        this.maxHeight = 0;
    }

    public final Command getCommand() {
        // getChild does no range check of its own, so selectedIndex must be a valid index here.
        Widget item = (Widget)getChild(selectedIndex);
        if (item != null) {
            return item.getCommand();
        } else {
            return null;
        }
    }

    /**
     * Get minimum height needed to layout item.
     * @param availableWidth the total available width
     * @return estimated minimum height required
     */
    public final int getPreferredHeight(int availableWidth) {
        // With no attributes, 4 is used in place of the top and bottom margins.
        int bordersAndMargins = 4;
        ItemStyle attrs = getAttributes();
        if (attrs != null) {
            bordersAndMargins =
                attrs.marginTop + attrs.marginBottom;
        }
        return maxHeight + bordersAndMargins;
    }

    /**
     * Get minimum width needed to layout item.
      * @return minimum width required
     */
    public final int getPreferredWidth(int availableWidth){
        return availableWidth;
    }

    /**
     * Paint the widget background.
     */
    public final void paintBackground(Graphics g, int totalHeight) {
        // Don't paint empty backgrounds
    }

    /**
     * The group's attributes are also applied to each child.
     */
    public final void updateAttributes(ItemStyle attrs) {
        super.updateAttributes(attrs);
        for (int i = 0; i < children.size();i++){
            Widget item = (Widget)children.elementAt(i);
            item.updateAttributes(attrs);
        }
    }

    /**
     * Paint the tab group.
     */
    public final void paintContent(Graphics g, int availableWidth, boolean isFocused) {
        int childY = posY;
        int childX = posX;

        // Tabs have equal width with 4-pixel gaps: 100 pixels for 3 tabs gives (100 - 8) / 3 = 30.
        // The division needs at least one child.
        int childWidth = (availableWidth - (children.size() - 1) * 4) / children.size();
        Widget child;
        int x;
        for (int i = 0; i < children.size(); i++) {
            child = (Widget) children.elementAt(i);
            // Subtraction binds tighter than the shift, so each tab is centred in its slot: a
            // 20-wide tab in a 30-wide slot is offset by 5.
            x = childWidth - child.getPreferredWidth(childWidth) >> 1;
            child.setPosition(childX + x, childY);

            // Every tab gets its position in this loop, but the selected one is drawn only after
            // it.
            if (this.selectedIndex != i) {
                child.paint(g, childWidth, false);
            }
            childX += childWidth + 4;
        }

        // The selected child is painted last, on top of the others
        if (selectedIndex >= 0 && selectedIndex < children.size()){
            child = (Widget) children.elementAt(this.selectedIndex);
            child.paint(g, childWidth,isFocused);
        }

    }

    /**
     * Every existing child gets the same owner, so each tab is laid out against the same view.
     */
    public final void setOwner(MenuView owner) {
        super.setOwner(owner);

        for (int i = 0; i < this.children.size(); i++) {
            Widget item = (Widget) this.children.elementAt(i);
            item.setOwner(owner);
        }
    }


    /**
     * Uses this.owner, so setOwner must be called before any child is added.
     */
    public final void addChild(Widget item) {
        item.setOwner(owner);
        this.children.addElement(item);
        // The preferred height is measured at the owner's full width, not at a tab's share of it.
        int height = item.getPreferredHeight(this.owner.getWidth());
        // maxHeight only grows, and the owner is re-laid out only when it does.
        if (height > this.maxHeight) {
            this.maxHeight = height;
            this.owner.layoutItems();
        }
    }

    public final Widget getChild(int index) {
        return (Widget) this.children.elementAt(index);
    }

    /**
     * Low-level key event handler.
     * TabGroup is a compound item and will delegate focused events to any focused sub-item.
     * @return true if the event was handled by this item, otherwise false.
     */
    public final boolean handleKeyPressed(int key) {
        if (disabled) {
            return false;
        }
        // The selected tab sees the key first, so it can consume LEFT and RIGHT before they switch
        // tabs.
        boolean handled = false;
        if (this.selectedIndex >= 0 && this.selectedIndex < this.children.size()){
            Widget item = (Widget)this.children.elementAt(this.selectedIndex);
            handled = item.handleKeyPressed(key);
        }
        // Switches tabs only when the selected tab did not use the key.
        if (!handled) {
            handled = handleSoftKey(key);
        }
        // The superclass handles any key left over; false is returned only if it declines as well.
        if (!handled) {
            if (!super.handleKeyPressed(key)) {
                return false;
            }
        }
        return true;
    }

    public  final boolean handleKeyReleased(int key) {
        if (this.disabled) {
            return false;
        }
        boolean handled = false;
        if (this.selectedIndex >= 0 && this.selectedIndex < this.children.size()){
            Widget item = (Widget)this.children.elementAt(this.selectedIndex);
            handled = item.handleKeyReleased(key);
        }
        if (!handled) {
            handled = handleSoftKey(key);
        }
        if (!handled) {
            if (!super.handleKeyReleased(key)) {
                return false;
            }
        }
        return true;
    }

    public final boolean handlePointerPressed(int x, int y) {
        if (super.disabled) {
            return false;
        }

        // Tabs are tried in order, and the first to accept the point becomes selected; change
        // listeners are notified only when the selection actually moves.
        for (int i = 0; i < this.children.size(); i++) {
            Widget item = (Widget) this.children.elementAt(i);
            if (item.handlePointerPressed(x, y)) {

                if (this.selectedIndex != i) {
                    this.selectedIndex = i;
                    MenuView.notifyChange();
                }
                return true;
            }
        }

        // Reached only when no tab accepted the point.
        if (super.handlePointerPressed(x, y)) {
            return true;
        }

        return false;
    }

    public final boolean handlePointerReleased(int x, int y) {
        if (super.disabled) {
            return false;
        }

        for (int i = 0; i < this.children.size(); i++) {
            Widget item = (Widget) this.children.elementAt(i);
            if (item.handlePointerReleased(x, y)) {

                if (this.selectedIndex != i) {
                    this.selectedIndex = i;
                    MenuView.notifyChange();
                }
                return true;
            }
        }

        if (super.handlePointerReleased(x, y)) {
            return true;
        }

        return false;
    }

    public final boolean handlePointerClicked(int x, int y) {
        if (super.disabled) {
            return false;
        }

        for (int i = 0; i < this.children.size(); i++) {
            Widget item = (Widget) this.children.elementAt(i);
            if (item.handlePointerClicked(x, y)) {

                if (this.selectedIndex != i) {
                    this.selectedIndex = i;
                    MenuView.notifyChange();
                }
                return true;
            }
        }

        if (super.handlePointerClicked(x, y)) {
            return true;
        }

        return false;
    }

    private boolean handleSoftKey(int key) {
        boolean handled = false;
        switch (KeyMapper.map(key)) {
            case Canvas.LEFT:
                moveSelection(-1);
                handled = true;
                break;
            case Canvas.RIGHT:
                moveSelection(1);
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Wraps around: with 3 tabs, -1 from 0 gives 2 and +1 from 2 gives 0. The step must be smaller
     * than the child count in size.
     */
    private void moveSelection(int step) {
        this.selectedIndex += step;
        // Listeners are notified even when the index is unchanged.
        if (this.selectedIndex < 0) {
            this.selectedIndex += this.children.size();
        } else if (this.selectedIndex >= this.children.size()) {
            this.selectedIndex -= this.children.size();
        }
        MenuView.notifyChange();
    }
}
