/*
 * Base for items held in a MenuView: each widget keeps position, size, colors, fonts and a primary
 * command, while subclasses supply content painting and preferred size. Style comes from an
 * ItemStyle read in applyAttributes and later merged or reset by updateAttributes. Commands added,
 * removed or swapped are mirrored into the owner's CommandHandler only while this widget is the
 * owner's selected item. Key and pointer input is ignored when disabled or hidden, and FIRE
 * dispatches the primary command through CommandDispatcher.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget {

    /**
     * Shared by all widgets; set through setHost.
     */
    private static AppHost host;

    /**
     * May stay null, and then getAttributes falls back to the owner's parent style.
     */
    private ItemStyle attributes;

    /**
     * Primary command, dispatched on FIRE and kept in sync with the owner's handler by setCommand.
     */
    private Command command;

    public MenuView owner;

    public boolean disabled;

    public boolean visible = true;

    /**
     * getColor and paintBackground add this to foreColor: 0xBB000000 + 0xDDDDFF gives 0xBBDDDDFF,
     * so the top byte stays 0xBB while foreColor fits in 24 bits.
     */
    private int baseColor = 0xBB000000;

    private int foreColor = 0xDDDDFF;

    public int focusColor = 0xDDDDDD;

    public int posX;

    public int posY;

    public int mode = 0;

    /**
     * Extra commands; created on the first addCommand and kept free of duplicates.
     */
    public Vector commands;

    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);

    public Font altFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    public int width = 0;

    public int height = 0;

    /**
     * Sizes set by applyAttributes, restored by updateAttributes when it is given null.
     */
    private int defaultWidth = 0;

    private int defaultHeight = 0;

    public Widget(final Command cmd, final ItemStyle attr) {
        this.command = cmd;
        applyAttributes(attr);
    }

    /**
     * Returns null when createImage throws an IOException; other exceptions pass through.
     */
    public static Image loadImage(final String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static void setHost(final AppHost app) {
        Widget.host = app;
    }

    public static AppHost getHost() {
        return host;
    }

    public boolean isFocusable() {
        return false;
    }

    /**
     * Showing or hiding changes the owner's layout, so the owner lays out its items again.
     */
    public void setVisible(final boolean visible) {
        this.visible = visible;
        if (this.owner != null) {
            this.owner.layoutItems();
        }
    }

    /**
     * The handler is touched only while this widget is the owner's selected item: the old command
     * is removed and the new one added. Otherwise only the field changes.
     */
    public final void setCommand(final Command newCmd) {
        final MenuView owner = this.owner;
        if (owner != null && this == owner.getItem(owner.selectedIndex)) {
            final CommandHandler callback = owner.commandHandler;
            if (callback != null) {
                if (this.command != null) {
                    callback.removeCommand(this.command);
                }
                callback.addCommand(newCmd, true);
            }
        }
        this.command = newCmd;
    }

    public Command getCommand() {
        return this.command;
    }

    /**
     * A null command can be stored in the list but is never sent to the handler.
     */
    public final void addCommand(final Command cmd) {
        if (this.commands == null) {
            this.commands = new Vector();
        }
        if (!this.commands.contains(cmd)) {
            this.commands.addElement(cmd);
        }
        final MenuView owner = this.owner;
        if (cmd != null && owner != null && this == owner.getItem(owner.selectedIndex)) {
            final CommandHandler callback = owner.commandHandler;
            if (callback != null) {
                callback.addCommand(cmd);
            }
        }
    }

    /**
     * Removing the primary command also clears the command field, so FIRE then dispatches nothing.
     */
    public final void removeCommand(final Command cmd) {
        if (this.commands != null) {
            this.commands.removeElement(cmd);
        }
        if (cmd == this.command) {
            this.command = null;
        }
        final MenuView owner = this.owner;
        if (cmd != null && owner != null && this == owner.getItem(owner.selectedIndex)) {
            final CommandHandler callback = owner.commandHandler;
            if (callback != null) {
                callback.removeCommand(cmd);
            }
        }
    }

    public void setOwner(final MenuView owner) {
        this.owner = owner;
    }

    public final ItemStyle getAttributes() {
        if (this.attributes == null && this.owner != null) {
            return this.owner.parent;
        }
        return this.attributes;
    }

    /**
     * Keys 37 and 58 set the fore and focus colors; 43 and 65 pick the main font's size and style,
     * 63 and 39 the alternate font's. Unknown or missing names keep small italic for the main font
     * and medium plain for the alternate. Keys 59 and 44 set width and height, else both take
     * defaultSize. A null style changes nothing besides the field.
     */
    public final void applyAttributes(final ItemStyle attr) {
        this.attributes = attr;
        if (this.attributes != null) {
            Object value = this.attributes.getInteger(37);
            if (value != null) {
                this.foreColor = (Integer) value;
            }
            value = this.attributes.getInteger(58);
            if (value != null) {
                this.focusColor = (Integer) value;
            }
            value = this.attributes.getString(43);
            int fontSize = Font.SIZE_SMALL;
            if (value != null) {
                if ("small".equals(value)) {
                    fontSize = Font.SIZE_SMALL;
                } else if ("medium".equals(value)) {
                    fontSize = Font.SIZE_MEDIUM;
                } else if ("large".equals(value)) {
                    fontSize = Font.SIZE_LARGE;
                }
            }
            value = this.attributes.getString(65);
            int fontStyle = Font.STYLE_ITALIC;
            if (value != null) {
                if ("plain".equals(value)) {
                    fontStyle = Font.STYLE_PLAIN;
                } else if ("bold".equals(value)) {
                    fontStyle = Font.STYLE_BOLD;
                } else if ("italic".equals(value)) {
                    fontStyle = Font.STYLE_ITALIC;
                }
            }
            this.font = Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize);
            value = this.attributes.getInteger(59);
            if (value != null) {
                this.defaultWidth = (Integer) value;
                this.width = this.defaultWidth;
            } else {
                this.defaultWidth = this.attributes.defaultSize;
                this.width = this.defaultWidth;
            }
            value = this.attributes.getString(63);
            int altFontSize = Font.SIZE_MEDIUM;
            if (value != null) {
                if ("small".equals(value)) {
                    altFontSize = Font.SIZE_SMALL;
                } else if ("medium".equals(value)) {
                    altFontSize = Font.SIZE_MEDIUM;
                } else if ("large".equals(value)) {
                    altFontSize = Font.SIZE_LARGE;
                }
            }
            value = this.attributes.getString(39);
            int altFontStyle = Font.STYLE_PLAIN;
            if (value != null) {
                if ("plain".equals(value)) {
                    altFontStyle = Font.STYLE_PLAIN;
                } else if ("bold".equals(value)) {
                    altFontStyle = Font.STYLE_BOLD;
                } else if ("italic".equals(value)) {
                    altFontStyle = Font.STYLE_ITALIC;
                }
            }
            this.altFont = Font.getFont(Font.FACE_SYSTEM, altFontStyle, altFontSize);
            value = this.attributes.getInteger(44);
            if (value != null) {
                this.defaultHeight = (Integer) value;
                this.height = this.defaultHeight;
            } else {
                this.defaultHeight = this.attributes.defaultSize;
                this.height = this.defaultHeight;
            }
        }
    }

    public final int getColor() {
        return baseColor + foreColor;
    }

    /**
     * Without a style of its own nothing happens. Merging sets width and height to the merged
     * defaultSize; a null argument resets the style and restores the sizes from applyAttributes.
     */
    public void updateAttributes(final ItemStyle newAttr) {
        if (this.attributes != null) {
            if (newAttr != null) {
                this.attributes.merge(newAttr);
                this.width = this.attributes.defaultSize;
                this.height = this.attributes.defaultSize;
            } else {
                this.attributes.reset();
                this.width = this.defaultWidth;
                this.height = this.defaultHeight;
            }
        }
    }

    public final void setPosition(final int x, final int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Bounds are inclusive on both ends: at posX 0 with preferred width 10, x from 0 to 10 hits.
     * Needs an owner, whose width is passed to the size methods.
     */
    public boolean containsPoint(final int px, final int py) {
        final int availWidth = owner.getWidth();
        if (px >= this.posX && px <= this.posX + getPreferredWidth(availWidth)
                && py >= this.posY && py <= this.posY + getPreferredHeight(availWidth)) {
            return true;
        }
        return false;
    }

    /**
     * Hidden widgets paint nothing; the highlight box is drawn only when selected and enabled, and
     * the content is drawn in every visible case.
     */
    public final void paint(final Graphics g, final int availWidth, final boolean selected) {
        if (this.visible) {
            if (selected && !this.disabled) {
                paintBackground(g, availWidth);
            }
            paintContent(g, availWidth, selected);
        }
    }

    public void paintBackground(final Graphics g, final int availWidth) {
        GraphicsUtils.getInstance().drawBorderedBox(g, this.posX, this.posY, getPreferredWidth(availWidth) - 1, getPreferredHeight(availWidth) - 1, baseColor + foreColor, this.focusColor);
    }

    public abstract void paintContent(Graphics g, int availWidth, boolean selected);

    public abstract int getPreferredWidth(int availWidth);

    public abstract int getPreferredHeight(int availWidth);

    /**
     * Only FIRE with a primary command is consumed; every other key, and any key while disabled or
     * hidden, returns false.
     */
    public boolean handleKeyPressed(final int keyCode) {
        boolean consumed = false;
        if (!this.disabled && this.visible) {
            int gameAction;
            switch (gameAction = KeyMapper.map(keyCode)) {
                // FIRE runs the primary command. Pointer clicks send the same action,
                // so a tap and the key behave alike.
                case Canvas.FIRE:
                    if (this.command != null) {
                        CommandDispatcher.getInstance().dispatch(this.command);
                        consumed = true;
                        break;
                    }
                    consumed = false;
                    break;
                default:
                    consumed = false;
                    break;
            }
        }
        return consumed;
    }

    public boolean handleKeyReleased(final int keyCode) {
        return false;
    }

    /**
     * Reports a hit inside the bounds without acting on it.
     */
    public boolean handlePointerPressed(final int x, final int y) {
        if (!this.disabled && this.visible) {
            return containsPoint(x, y);
        }
        return false;
    }

    /**
     * Same hit test as on press.
     */
    public boolean handlePointerReleased(final int x, final int y) {
        if (!this.disabled && this.visible) {
            return containsPoint(x, y);
        }
        return false;
    }

    /**
     * Turns a click inside the bounds into a FIRE key press, so it is consumed only when a primary
     * command exists.
     */
    public boolean handlePointerClicked(final int x, final int y) {
        if (!this.disabled && this.visible) {
            if (containsPoint(x, y) && handleKeyPressed(KeyMapper.keyCodeFor(Canvas.FIRE))) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Throws IllegalStateException when there is no owner; the field's type already makes the
     * instanceof test pass for any non-null owner.
     */
    public final void attachToOwner() {
        if (this.owner == null || !(this.owner instanceof MenuView)) {
            throw new IllegalStateException();
        }
        this.owner.notifyItemSelected(this);
    }

    /**
     * Rows this widget takes when it is the header of a canvas screen; nothing when hidden.
     */
    public int getOffset() {
        return this.visible ? getPreferredHeight(GraphicsUtils.getInstance().width) : 0;
    }

    /** Called when the screen holding this widget is shown again. */
    public void onShow() {
    }

    /** Asks for this widget to be painted again. */
    public void refresh() {
        // notifyChange is static, so the call is not aimed at this widget or its owner.
        MenuView.notifyChange();
    }

}
