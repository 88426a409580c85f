/*
 * Draws a combo-box style widget: a framed row showing the selected item with an arrow, which
 * opens into a list of at most five visible rows. Items are either all strings or all widgets, and
 * setItems picks which mode applies and installs the OK command that drives opening. Opening and
 * closing go through setOpen for widget items and setOpenState for string items; each adds or
 * removes its own soft command on the owner's command handler. While the list is open, key events
 * move selectedIndex and topIndex through moveSelection, and paintContent reads those two fields
 * together with scrollOffset to draw the visible window.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DropdownList extends Widget {
    private static final Image arrowImage = Widget.loadImage("/dropdown.png");
    private int textColor = 0;
    /**
     * True while the list is expanded. Only setOpen and setOpenState change it, and both refuse to
     * open when there are no items.
     */
    private boolean opened;
    private TimerTask scrollTask;
    /**
     * Current height of the expanded list in pixels. It is 0 when closed and maxScroll when open.
     * Rows are painted only when it equals maxScroll.
     */
    private int scrollOffset;
    /**
     * Full list height: the row height times the number of items, capped at five. Example: 3
     * strings at a small-font height of 12 gives 36.
     */
    private int maxScroll;
    private String title;
    private Object[] items; // String[], Widget[]
    public int selectedIndex = 0;
    /**
     * Selection and window saved by setOpenState on each toggle, so the cancel action can restore
     * the state from before the list opened.
     */
    private int savedIndex = 0;
    /**
     * Index of the first visible row. moveSelection keeps selectedIndex within topIndex to
     * topIndex+4.
     */
    private int topIndex = 0;
    private int savedTopIndex = 0;
    private ItemListener listener;
    private AbstractActionCommand openAction;
    private AbstractActionCommand closeAction;
    private AbstractActionCommand backAction;
    private boolean itemsAreWidgets = false;


    public DropdownList(String title, ItemStyle style) {
        this(title, null, style);
    }

    /**
     * listener may be null; each dispatch checks for it first. The anonymous commands copy the
     * outer instance into a field and act on it directly.
     */
    public DropdownList(String title, ItemListener listener, ItemStyle style) {
        super(null, style);

        this.title = title;
        this.listener = listener;

        // Added only by setOpen (widget mode). It closes the list with the selection reset to 0,
        // then notifies the listener.
        backAction = new AbstractActionCommand(getHost().backLabel, Command.BACK, 1) {
            private final DropdownList dropdown;
            {
             dropdown = DropdownList.this;   
            }
            public final void onAction() {
                dropdown.selectedIndex = 0;
                dropdown.setOpen(false);
                if (dropdown.listener != null) {
                    CommandDispatcher.getInstance().dispatch(dropdown.listener);
                }
                dropdown.attachToOwner();
            }
        };
        // Added only by setOpenState (string mode). It puts back the selection and scroll window
        // saved when the list opened, then closes without notifying the listener.
        closeAction = new AbstractActionCommand(getHost().cancelLabel, Command.CANCEL, 1) {
            private final DropdownList dropdown;
            {
               dropdown = DropdownList.this; 
            }
            public final void onAction() {
                dropdown.selectedIndex = dropdown.savedIndex;
                dropdown.topIndex = dropdown.savedTopIndex;
                dropdown.setOpenState(false);
                dropdown.attachToOwner();
            }
        };
    }


    // Is dropdown list opened?
    public final boolean isOpen() {
        return opened;
    }


    // --------------------
    // Get
    // --------------------

    public final Object getItem(int index) {
        // Out-of-range indexes and a missing item array both give null instead of throwing.
        if (items != null && index >= 0 && index < items.length) {
            return items[index];
        }
        return null;
    }


    // --------------------
    // Set
    // --------------------

    public final void selectItem(String text) {
        // Compares with equals, so the first matching item wins. If nothing matches, selectedIndex
        // keeps its old value.
        if (items != null) {
            for (int index=0; index < items.length; index++) {
                if (items[index].equals(text)) {
                    selectedIndex = index;
                    break;
                }
            }
        }
    }

    /**
     * selectedIndex is not range-checked; an index beyond the array throws when the widget case
     * reads it or when painting. The open list starts at the top unless selectedIndex is 5 or more.
     */
    public final void setItems(Object[] items, int selectedIndex) {
        this.items = items;

        if (this.items != null && this.items.length > 0) {
            this.selectedIndex = selectedIndex;
            this.topIndex = 0;
            if (this.selectedIndex >= 5) {
                // Places the selection on the last of the five visible rows. Example:
                // selectedIndex 7 gives topIndex 3, so rows 3 to 7 show.
                this.topIndex = this.selectedIndex - 5 + 1;
            }

            // Item is a widget
            if (this.items instanceof Widget[]) {
                itemsAreWidgets = true;
                // The row height for the whole list is taken from the selected widget, so every
                // widget row is assumed to be that height.
                Widget widget = (Widget)this.items[this.selectedIndex];
                if (this.items.length > 5) {
                    maxScroll = 5 * widget.getPreferredHeight(this.owner.getWidth());
                } else {
                    maxScroll = this.items.length * widget.getPreferredHeight(this.owner.getWidth());
                }
                // In widget mode, OK always calls setOpen(true). The first press opens the list;
                // later presses dispatch the selected widget's own command.
                openAction = new AbstractActionCommand(getHost().okLabel, Command.OK, 1) {
                    private final DropdownList dropdown;
                    {
                        dropdown = DropdownList.this;
                    }
                    public final void onAction() {
                        dropdown.setOpen(true);
                    }
                };

                // Item is a String
            } else {
                itemsAreWidgets = false;
                if (this.items.length > 5) {
                    maxScroll = 5 * Fonts.smallFont.getHeight();
                } else {
                    maxScroll = this.items.length * Fonts.smallFont.getHeight();
                }
                // In string mode, OK toggles the list. The second press closes it, keeps the new
                // selection and notifies the listener.
                openAction = new AbstractActionCommand(getHost().okLabel, Command.OK, 1) {
                    private final DropdownList dropdown;
                    {
                        dropdown = DropdownList.this;
                    }
                    public final void onAction() {
                        if (!dropdown.opened) {
                            dropdown.setOpenState(true);
                        } else {
                            dropdown.setOpenState(false);
                            if (dropdown.listener != null) {
                                CommandDispatcher.getInstance().dispatch(dropdown.listener);
                            }
                            dropdown.attachToOwner();
                        }
                    }
                };
            }
            // Set open action
            this.setCommand(openAction);
        } else {
            // With no items there is nothing to open, so the command is removed and the list
            // height is zero.
            this.maxScroll = 0;
            itemsAreWidgets = false;
            setCommand((Command) null);
        }

        // The widget may not be attached yet. Refreshing only when an owner exists makes the new
        // command appear once it is shown.
        if (owner != null) {
            owner.commandHandler.refresh();
        }
    }


    // --------------------
    // Size
    // --------------------

    public final int getPreferredHeight(int width) {
        int titleHeight = 0;
        int selectedHeight = 0;

        if (title != null && title.length() > 0) {
            titleHeight = font.getHeight();
        }

        if (!itemsAreWidgets) {
            selectedHeight = Fonts.smallFont.getHeight();
        } else {
            // setItems leaves this case for a list with items only.
            selectedHeight = ((Widget)items[selectedIndex]).getPreferredHeight(owner.getWidth());
        }

        // Adds 4 pixels of padding above and below. Example: a title font of 14 and a small font
        // of 12 give 4+14+12+4 = 34.
        return 4 + titleHeight + selectedHeight + 4;
    }

    public final int getPreferredWidth(int width) {
        return width;
    }


    // --------------------
    // Input
    // --------------------

    public final boolean handleKeyPressed(int keyCode) {
        boolean consumed = false;
        // Navigation keys are taken only while the list is open. Otherwise every key goes to the
        // base widget.
        if (opened) {
            consumed = moveSelection(keyCode, 1);
        }
        if (!consumed) {
            consumed = super.handleKeyPressed(keyCode);
        } else {
            // A consumed key changed the selection, so the view is told to repaint.
            MenuView.notifyChange();
        }
        return consumed;
    }

    public final boolean handleKeyReleased(int keyCode) {
        boolean consumed = false;
        if (opened) {
            // Release events move the selection just as presses do, through the same moveSelection
            // call.
            consumed = moveSelection(keyCode, 1);
        }
        if (!consumed) {
            consumed = super.handleKeyReleased(keyCode);
        } else {
            MenuView.notifyChange();
        }
        return consumed;
    }

    /**
     * UP and DOWN wrap around at the ends, LEFT jumps to the first item, and RIGHT jumps to the
     * last. Other keys change nothing and return false. Both callers pass a step of 1.
     */
    private boolean moveSelection(int keyCode, int step) {
        boolean consumed = false;
        switch (KeyMapper.map(keyCode)) {
            case Canvas.UP:
                selectedIndex -= step;
                if (selectedIndex < 0)
                    selectedIndex = items.length - 1;
                consumed = true;
                break;
            case Canvas.LEFT:
                selectedIndex = 0;
                topIndex = 0;
                consumed = true;
                break;

            case Canvas.RIGHT:
                selectedIndex = items.length - 1;
                if (items.length > 5)
                    topIndex = items.length - 5;
                else
                    topIndex = 0;
                consumed = true;
                break;

            case Canvas.DOWN:
                selectedIndex += step;
                if (selectedIndex >= items.length)
                    selectedIndex = 0;
                consumed = true;
                break;

            default:
                break;
        }

        // Scrolls the five-row window just enough to include the selection. Example: with topIndex
        // 0, moving DOWN to 5 gives topIndex 1. Wrapping from 7 to 0 with topIndex 3 resets
        // topIndex to 0.
        if (selectedIndex - topIndex >= 5) {
            topIndex = selectedIndex - 5 + 1;
        } else if (selectedIndex < topIndex) {
            topIndex = selectedIndex;
        }
        return consumed;
    }

    public final boolean handlePointerPressed(int x, int y) {
        return super.handlePointerPressed(x, y);
    }

    public final boolean handlePointerReleased(int x, int y) {
        return super.handlePointerReleased(x, y);
    }

    public final boolean handlePointerClicked(int x, int y) {
        return super.handlePointerClicked(x, y);
    }

    public final boolean containsPoint(int x, int y) {
        boolean inside = false;
        // An open list reports no hit, so pointer events are not treated as landing on the closed
        // widget while it is expanded.
        if (!opened) {
            inside = super.containsPoint(x, y);
        }
        return inside;
    }


    // --------------------
    // Graphics
    // --------------------

    public final void paintContent(Graphics graphics, int width, boolean selected) {
        int left = posX + 1;
        int top = posY + 2;
        Widget widget;

        // Draw title
        if (title != null && title.length() > 0) {
            graphics.setFont(font);
            graphics.setColor(this.width);
            graphics.drawString(title, left + 2, top, Graphics.LEFT|Graphics.TOP);
            top += font.getHeight();
        }

        int viewHeight = GraphicsUtils.getInstance().height;
        int menuWidth = getPreferredWidth(width) - 2;
        int menuHeight = 0;

        if (!itemsAreWidgets) {
            // The closed box is one row tall plus 2 pixels of padding above and below.
            menuHeight = 2+Fonts.smallFont.getHeight()+2;
        } else {
            menuHeight = 2+((Widget)items[selectedIndex]).getPreferredHeight(owner.getWidth())+2;
        }

        // The selected text is narrowed by the box height and 2 more pixels, which leaves room on
        // the right for the arrow image.
        int rowWidth = menuWidth - menuHeight - 2;
        int menuFrameColor = ThemeColors.frameColor();
        int menuFillColor = ThemeColors.fillColor();

        if (selected) {
            menuFrameColor = ThemeColors.selectedFrameColor();
            menuFillColor = ThemeColors.selectedFillColor();
        }

        // Draw dropdown list menu
        GraphicsUtils.getInstance().drawShadowBox(graphics, left, top, menuWidth, menuHeight+1, 3, 0xaaffffff, menuFrameColor);
        graphics.setColor(menuFillColor);
        GraphicsUtils.getInstance().drawCornerFrame(graphics, left+1, top+1, menuWidth-2, menuHeight-1, 2);

        if (arrowImage != null) {
            // Right-aligns the arrow 3 pixels inside the box and centres it vertically with a
            // halving shift.
            graphics.drawImage(arrowImage, left + menuWidth - arrowImage.getWidth() - 2 - 1, top + 1 + ((menuHeight - arrowImage.getHeight()) >> 1), Graphics.LEFT | Graphics.TOP);
        }

        if (items != null && items.length > 0) {
            if (!itemsAreWidgets) {

                String rowText = GraphicsUtils.getInstance().ellipsize((String)items[selectedIndex], rowWidth - 4, altFont);
                int rowX = left + 4;
                int rowY = top + 2;

                graphics.setColor(height);
                graphics.setFont(altFont);
                graphics.drawString(rowText, rowX, rowY, Graphics.LEFT|Graphics.TOP);

                // The list is drawn while open, or while scrollTask is set, using scrollOffset as
                // its current height.
                if (opened || scrollTask != null) {
                    int listWidth = menuWidth - 4;
                    int listHeight = scrollOffset + 2;
                    int listX = left + 2;
                    int listY = top + menuHeight;

                    // If the list would reach the bottom of the screen, it is moved up so its
                    // bottom edge sits one pixel above viewHeight.
                    if ((listY + listHeight) >= viewHeight) {
                        listY = viewHeight - listHeight - 1;
                    }

                    GraphicsUtils.getInstance().drawBorderedBox(graphics, listX, listY, listWidth - 1, listHeight, 0xeeeeeeff, 0x00999999);
                    if (scrollOffset == maxScroll) {
                        // Draws up to five rows starting at topIndex. The highlight box for the
                        // selected row is drawn before its text so the text stays on top.
                        for (int index = 0; index < items.length && index < 5; ++index) {
                            int rowIndex = topIndex + index;
                            if (selectedIndex == rowIndex) {
                                GraphicsUtils.getInstance().drawBorderedBox(graphics, listX + 1, listY + 1, listWidth - 3, Fonts.smallFont.getHeight(), 0x77ccccff, 0x00bbbbbb);
                            }

                            rowText = GraphicsUtils.getInstance().ellipsize((String)items[rowIndex], listWidth - 8, Fonts.smallFont);
                            graphics.setColor(textColor);
                            graphics.setFont(Fonts.smallFont);
                            graphics.drawString(rowText, listX + 4, listY + 1, Graphics.LEFT|Graphics.TOP);
                            listY += Fonts.smallFont.getHeight();
                        }
                    }
                }

            } else {
                // Widget mode paints the selected widget itself in the closed box, positioned
                // inside the same 4 and 2 pixel margins used for text.
                widget = (Widget)items[selectedIndex];
                widget.setPosition(left + 4, top + 2);
                widget.paint(graphics, owner.getWidth(), false);

                if (opened || scrollTask != null) {

                    int listWidth = menuWidth - 4;
                    int listHeight = scrollOffset + 2;
                    int listX = left + 2;
                    int listY = top + menuHeight;

                    if ((listY + listHeight) >= viewHeight) {
                        listY = viewHeight - listHeight - 1;
                    }

                    GraphicsUtils.getInstance().drawBorderedBox(graphics, listX, listY, listWidth - 1, listHeight, 0xeeeeeeff, 0x00999999);
                    if (scrollOffset == maxScroll) {
                        for (int index = 0; index < items.length && index < 5; ++index) {
                            int rowIndex = topIndex + index;
                            widget = (Widget)items[rowIndex];
                            if (selectedIndex == rowIndex) {
                                GraphicsUtils.getInstance().drawBorderedBox(graphics, listX + 1, listY + 1, listWidth - 3, widget.getPreferredHeight(owner.getWidth()), 0x77ccccff, 0x00bbbbbb);
                            }
                            widget.setPosition(listX + 4, listY + 1);
                            widget.paint(graphics, owner.getWidth(), false);
                            // Each row advances by that widget's own preferred height, while the
                            // highlight uses the same height for the selected row.
                            listY += widget.getPreferredHeight(owner.getWidth());
                        }
                    }
                }
            }
        }
    }


    // --------------------
    // Compose
    // --------------------

    private void setOpen(boolean open) {
        // Opening an empty list does nothing and adds no command, so the back action is only added
        // when there are rows to show.
        if (open) {
            if (items == null || items.length == 0)
                return;
        }

        MenuView owner = this.owner;

        if (open) {
            // On the first open, the back command is added and the list jumps straight to full
            // height.
            if (!opened) {
                owner.commandHandler.addCommand(backAction);
                scrollOffset = maxScroll;
                opened = open;
            } else {
                // Already open: dispatch the selected widget's command
                Widget widget = (Widget)items[selectedIndex];
                if (widget.getCommand() != null)
                    CommandDispatcher.getInstance().dispatch(widget.getCommand());
            }
        } else {
            opened = open;
            owner.commandHandler.removeCommand(backAction);
            scrollOffset = 0;
        }
        // Both branches refresh the soft commands and trigger a repaint.
        owner.commandHandler.refresh();
        MenuView.notifyChange();
    }

    private void setOpenState(boolean open) {
        MenuView owner;

        // A request for the state already in place returns early, so the saved selection is not
        // overwritten and the cancel command is not added twice.
        if (opened == open)
            return;

        if (open) {
            if (items == null || items.length == 0)
                return;
        }

        // Saved on both open and close. On open this records what cancel restores. On close it
        // records the selection being kept.
        savedIndex = selectedIndex;
        savedTopIndex = topIndex;
        owner = this.owner;
        CommandHandler register = owner.commandHandler;

        opened = open;
        if (opened) {
            register.addCommand(closeAction);
            scrollOffset = maxScroll;
        } else {
            register.removeCommand(closeAction);
            scrollOffset = 0;
        }
        register.refresh();
        MenuView.notifyChange();
    }

    /**
     * Joins all items with no separator. An empty or missing list gives "".
     */
    public final String toString() {
        String string = "";
        if (items != null && items.length > 0) {
            for (int index=0; index < items.length; index++) {
                if (!itemsAreWidgets) {
                    string += (String)items[index];
                } else {
                    string += ((Widget)items[index]).toString();
                }
            }
        }
        return string;
    }
}
