/*
 * Horizontal tab bar that keeps ListEntry items in insertion order and paints each as a trapezoid
 * tab across the full width, with the selected one raised and drawn on top. Left and right keys
 * move the selection. Each change of selection goes to the owner, which must be a MenuForm,
 * through applyMenu.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SelectionList extends Widget {
    private Vector items;
    private int selectedIndex;

    public SelectionList(Command command) {
        this(command, (ItemStyle) null);
    }

    private SelectionList(Command command, ItemStyle style) {
        super(command, style);
        this.items = new Vector();
        this.selectedIndex = 0;
    }

    /**
     * Vector.contains decides duplicates, so an equal entry is not added twice; with select set,
     * the last entry becomes the selected one.
     */
    public final void addItem(ListEntry entry, boolean select) {
        if (!this.items.contains(entry)) {
            this.items.addElement(entry);
        }

        if (select) {
            this.selectedIndex = this.items.size() - 1;
        }

    }

    /**
     * Puts the tab bar back at x, y before MenuForm lays the tab out again; the chosen tab stays
     * chosen, as the bar shows the tab just applied.
     */
    public final void setSelection(int x, int y) {
        setPosition(x, y);
    }

    /**
     * Small font height plus 4 pixels of padding above and below.
     */
    public final int getPreferredHeight(int availableWidth) {
        return 4 + Fonts.smallFont.getHeight() + 4;
    }

    public final int getPreferredWidth(int availableWidth) {
        return availableWidth;
    }

    public final void paintContent(Graphics graphics, int availableWidth, boolean focused) {
        int baseY = this.posY;
        int preferredWidth = this.getPreferredWidth(availableWidth);
        int preferredHeight = this.getPreferredHeight(availableWidth);
        int centerX = preferredWidth >> 1;
        if (this.items.size() == 0) {
            return;
        }

        // total width of the tabs left of the selected one
        int leftWidth = 4;
        for (int index = 0; index < this.selectedIndex; index++) {
            String title = ((ListEntry) this.items.elementAt(index)).title;
            // Each tab is measured as 4 + text width + 4, and a missing title counts as 10 wide;
            // leftWidth also starts with a 4 pixel margin.
            leftWidth += 4 + (title != null ? Fonts.smallFont.stringWidth(title) : 10) + 4;
        }

        // total width of the tabs right of the selected one
        int rightWidth = 4;
        for (int index = this.items.size() - 1; index > this.selectedIndex; index--) {
            String title = ((ListEntry) this.items.elementAt(index)).title;
            rightWidth += 4 + (title != null ? Fonts.smallFont.stringWidth(title) : 10) + 4;
        }

        String selectedTitle = ((ListEntry) this.items.elementAt(this.selectedIndex)).title;
        int selectedWidth = 4 + (selectedTitle != null ? Fonts.smallFont.stringWidth(selectedTitle) : 10) + 4;

        // the selected tab is centred unless the tabs beside it leave no room for that
        int startX = centerX - (selectedWidth >> 1);
        // Worked example with width 240 and a 40 wide selected tab, whose centred start is 100. If
        // leftWidth is 50, the row starts from the left edge at startX 50. If leftWidth is 300 and
        // rightWidth is 30, the row is wider than 240, so startX becomes 240 - 30 - 40 = 170 and
        // the last tab ends at the right edge. If rightWidth is 200 instead, the tab stays centred
        // and the overflowing tabs fall off both sides.
        if (leftWidth >= centerX - (selectedWidth >> 1) && leftWidth + selectedWidth + rightWidth >= preferredWidth) {
            if (rightWidth < centerX - (selectedWidth >> 1)) {
                startX = preferredWidth - rightWidth - selectedWidth;
            }
        } else {
            startX = leftWidth;
        }

        int selectedLeft = 0;
        int bottom = baseY + preferredHeight - 1;
        int selectedOuterWidth = 0;
        int selectedTopWidth = 0;
        int selectedTextX = 0;
        // Chosen so that, once the left tabs' widths are added in the loop, the selected tab's
        // textX equals startX; each step adds text width + 8, the same width used when measuring.
        int textX = startX - leftWidth + 4;
        int textY = baseY + 8;
        for (int index = 0; index < this.items.size(); index++) {
            ListEntry entry = (ListEntry) this.items.elementAt(index);
            String title = entry.title != null ? entry.title : "";
            Font font = Fonts.smallFont;
            int textColor = ThemeColors.getTextColor();
            int borderColor = ThemeColors.getTabBorderColor();
            int fillColor = ThemeColors.getTabFillColor();
            int textWidth = title != null ? font.stringWidth(title) : 10;
            // The drawn outline is 4 pixels wider than the step to the next tab, so neighbouring
            // tabs overlap slightly.
            int outerWidth = 6 + textWidth + 6;
            int left = textX - 2 - 1;
            int topLeft = left + 4;
            int topWidth = 2 + textWidth + 2;
            int tabTop = baseY + 6;
            if (index == this.selectedIndex) {
                // the selected tab is drawn last, on top of the others
                selectedLeft = left;
                selectedOuterWidth = outerWidth;
                selectedTopWidth = topWidth;
                selectedTextX = textX;
            } else {
                graphics.setColor(fillColor);
                // Two triangles fill the trapezoid between the bottom corners and the shorter top
                // edge at baseY + 6. The border then traces the two slanted sides and the top,
                // which leaves the bottom edge in the fill colour.
                graphics.fillTriangle(left, bottom, topLeft, tabTop, topLeft + topWidth, tabTop);
                graphics.fillTriangle(topLeft + topWidth, tabTop, left + outerWidth, bottom, left, bottom);
                graphics.drawLine(left, bottom, left + outerWidth, bottom);
                graphics.setColor(borderColor);
                graphics.drawLine(left, bottom, topLeft, tabTop);
                graphics.drawLine(topLeft, tabTop, topLeft + topWidth, tabTop);
                graphics.drawLine(topLeft + topWidth, tabTop, left + outerWidth, bottom);
                graphics.setFont(font);
                graphics.setColor(textColor);
                graphics.drawString(title, textX + 4, textY, 20);
            }

            textX += outerWidth - 4;
        }

        // The selected tab's top sits at baseY + 4, 2 pixels above the others, and it is painted
        // after the loop so it covers its neighbours' overlapping edges.
        int selectedTopLeft = selectedLeft + 4;
        int selectedTop = baseY + 4;
        graphics.setColor(ThemeColors.getSelectedTabFillColor());
        graphics.fillTriangle(selectedLeft, bottom, selectedTopLeft, selectedTop, selectedTopLeft + selectedTopWidth, selectedTop);
        graphics.fillTriangle(selectedTopLeft + selectedTopWidth, selectedTop, selectedLeft + selectedOuterWidth, bottom, selectedLeft, bottom);
        graphics.drawLine(selectedLeft, bottom, selectedLeft + selectedOuterWidth, bottom);
        graphics.setColor(ThemeColors.getSelectedTabBorderColor());
        graphics.drawLine(selectedLeft, bottom, selectedTopLeft, selectedTop);
        graphics.drawLine(selectedTopLeft, selectedTop, selectedTopLeft + selectedTopWidth, selectedTop);
        graphics.drawLine(selectedTopLeft + selectedTopWidth, selectedTop, selectedLeft + selectedOuterWidth, bottom);
        // The baseline is drawn in the border colour on both sides of the selected tab but not
        // beneath it, so that tab appears joined to the content below.
        if (selectedLeft != 0) {
            graphics.drawLine(0, bottom, selectedLeft, bottom);
        }

        if (selectedLeft + selectedOuterWidth != preferredWidth) {
            graphics.drawLine(selectedLeft + selectedOuterWidth, bottom, preferredWidth, bottom);
        }

        int selectedTextLeft = selectedTextX + 4;
        // One pixel higher than the other labels to follow the raised selected tab.
        int selectedTextY = textY - 1;
        // When the bar is focused, an inner outline inset by 2 pixels is drawn with stroke style
        // 1, and stroke style 0 is restored afterwards.
        if (focused) {
            graphics.setColor(ThemeColors.getFocusColor());
            graphics.setStrokeStyle(1);
            graphics.drawLine(selectedLeft + 2, bottom - 1, selectedTopLeft + 2, selectedTop + 2);
            graphics.drawLine(selectedTopLeft + 2, selectedTop + 2, selectedTopLeft + selectedTopWidth - 2, selectedTop + 2);
            graphics.drawLine(selectedTopLeft + selectedTopWidth - 2, selectedTop + 2, selectedLeft + selectedOuterWidth - 2, bottom - 1);
            graphics.drawLine(selectedLeft + 2, bottom - 1, selectedLeft + selectedOuterWidth - 2, bottom - 1);
            graphics.setStrokeStyle(0);
        }

        graphics.setFont(Fonts.smallFont);
        graphics.setColor(ThemeColors.getSelectedTextColor());
        graphics.drawString(selectedTitle != null ? selectedTitle : "", selectedTextLeft, selectedTextY, 20);
    }

    public final boolean handleKeyPressed(int keyCode) {
        boolean handled = false;
        // With no entries, every key goes to the superclass.
        if (this.items.size() > 0) {
            int action = KeyMapper.map(keyCode);
            int previousIndex = this.selectedIndex;
            switch (action) {
                // Left and right clamp at the first and last entry. A press at either end is still
                // reported as handled, so the superclass does not see it.
                case Canvas.LEFT:
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                    }

                    handled = true;
                    break;
                case Canvas.RIGHT:
                    ++this.selectedIndex;
                    if (this.selectedIndex >= this.items.size()) {
                        this.selectedIndex = this.items.size() - 1;
                    }

                    handled = true;
                    break;
                default:
                    break;
            }

            // applyMenu runs only when the index actually changed.
            if (previousIndex != this.selectedIndex) {
                ((MenuForm) this.owner).applyMenu((ListEntry) this.items.elementAt(this.selectedIndex));
            }
        }

        if (!handled) {
            handled = super.handleKeyPressed(keyCode);
        }

        return handled;
    }

    /**
     * Releases go through the same logic as presses, including any selection change and applyMenu
     * call.
     */
    public final boolean handleKeyReleased(int keyCode) {
        return this.handleKeyPressed(keyCode);
    }
}
