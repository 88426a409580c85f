package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * Style of a widget, item or container: fonts, colours, spacing, background, plus numbered
 * attributes (Integer or String values) looked up in this style, then in its parent. A style can
 * have another merged over it until reset, and a skin laid over it until the skin is cleared.
 * <p>
 * Attribute keys in use: 4 column count, 5 column widths ("equal"), 7 alignment (0 to 4), 37 fill
 * of a selected widget (text colour of a page), 38 highlight colour, 39 and 63 style and size of the second font, 41, 57 and 62 scroll
 * bar colours, 43 and 65 size and style of the font ("small", "bold" ...), 44 colour of a field's
 * value, 58 focus colour, 59 colour of a field's label.
 */
public class ItemStyle {

    public Font font;

    /** Foreground colour: lines, frames and label text. */
    public int color;

    /** Colour of item text. */
    public int textColor;

    /** Painted behind the content; null for none. */
    public BackgroundImage background;

    /** Consulted for attributes this style does not set. */
    public ItemStyle parent;

    /** Colour of a field's label and value when the style sets neither (keys 59, 44) or skins it. */
    public int defaultSize;

    /** Colours of frames; null for the default white frame. */
    public StyleColors colors;

    public int marginTop;

    public int marginBottom;

    public int paddingTop;

    public int paddingBottom;

    public int paddingLeft;

    public int paddingRight;

    private Hashtable values = new Hashtable();

    /** The state before merge, restored by reset; null when nothing is merged. */
    private ItemStyle saved;

    /** The state before applySkin, restored by clearSkin; null when no skin is on. */
    private ItemStyle unskinned;

    /**
     * A child starts with a copy of its parent's fields, but not its attributes: those are found
     * through parent at lookup time. Without a parent only the font is set; every other field
     * starts at 0 or null.
     */
    public ItemStyle(ItemStyle parent) {
        this.parent = parent;
        if (parent != null) {
            copyFields(parent, this);
        } else {
            this.font = Font.getDefaultFont();
        }
    }

    /**
     * A null value removes the key, so the parent's value for it shows through again. A Hashtable
     * cannot hold null anyway.
     */
    public final void put(int key, Object value) {
        if (value == null) {
            this.values.remove(new Integer(key));
        } else {
            this.values.put(new Integer(key), value);
        }
    }

    /** The attribute from this style or the nearest parent that sets it; null when none does. */
    private Object lookup(int key) {
        Integer k = new Integer(key);
        // The nearest style that sets the key wins, so a child's value hides the parent's.
        for (ItemStyle s = this; s != null; s = s.parent) {
            Object value = s.values.get(k);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /** The attribute as text: a number is given in decimal. */
    public final String get(int key) {
        Object value = lookup(key);
        return value != null ? value.toString() : null;
    }

    public final String getString(int key) {
        return get(key);
    }

    /** The attribute as a number; null when it is missing or not a number. */
    public final Integer getInteger(int key) {
        Object value = lookup(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        // A text attribute that reads as a number counts as one: "12" gives 12, while "equal"
        // gives null.
        if (value instanceof String) {
            try {
                return new Integer(Integer.parseInt((String) value));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public final Integer getAttribute(int key) {
        return getInteger(key);
    }

    /** A colour attribute (0xRRGGBB); null when it is not set. */
    public final Integer getColor(int key) {
        return getInteger(key);
    }

    /**
     * Height of one item in this style for the given space: a line of the font plus padding and
     * margins; never more than the available height when that is given.
     */
    public final int measure(int availWidth, int availHeight) {
        // Example: a font 16 high plus 4, padding 2 and 2, and margins 1 and 1 gives 26. With
        // availHeight 20 the result is 20. An availHeight of 0 or less means no limit.
        int size = (this.font != null ? this.font.getHeight() : Font.getDefaultFont().getHeight()) + 4;
        size += this.paddingTop + this.paddingBottom + this.marginTop + this.marginBottom;
        if (availHeight > 0 && size > availHeight) {
            size = availHeight;
        }
        return size;
    }

    /**
     * Lays the other style over this one until reset: its attributes and its fields replace
     * these. Merging again keeps the state from before the first merge.
     */
    public final void merge(ItemStyle other) {
        if (other == null) {
            return;
        }
        // Only the first merge takes a snapshot, so reset returns to the state before any merge,
        // not before the last one.
        if (this.saved == null) {
            this.saved = snapshot();
        }
        overlay(other);
    }

    public final void reset() {
        if (this.saved != null) {
            restore(this.saved);
            this.saved = null;
        }
    }

    /** Same as merge, restored by clearSkin instead; a new skin replaces the one on. */
    public final void applySkin(ItemStyle skin) {
        if (skin == null) {
            return;
        }
        // A second skin first restores the unskinned state, so skins never stack on each other.
        if (this.unskinned == null) {
            this.unskinned = snapshot();
        } else {
            restore(this.unskinned);
        }
        overlay(skin);
    }

    public final void clearSkin() {
        if (this.unskinned != null) {
            restore(this.unskinned);
            this.unskinned = null;
        }
    }

    /**
     * Only keys the other style sets are replaced; other keys stay. All fields are replaced, zero
     * and null ones included.
     */
    private void overlay(ItemStyle other) {
        for (Enumeration e = other.values.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            this.values.put(key, other.values.get(key));
        }
        copyFields(other, this);
    }

    private ItemStyle snapshot() {
        // The constructor copies the fields but makes this style the parent. Setting the parent
        // back keeps lookups on the copy from reaching the live style.
        ItemStyle copy = new ItemStyle(this);
        copy.parent = this.parent;
        for (Enumeration e = this.values.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            copy.values.put(key, this.values.get(key));
        }
        return copy;
    }

    /** Takes the attributes and fields of the copy; the copy stays as it is. */
    private void restore(ItemStyle copy) {
        // A fresh table drops attributes put after the snapshot was taken.
        this.values = new Hashtable();
        for (Enumeration e = copy.values.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            this.values.put(key, copy.values.get(key));
        }
        copyFields(copy, this);
    }

    /**
     * Attributes and parent are not copied here.
     */
    private static void copyFields(ItemStyle from, ItemStyle to) {
        to.font = from.font;
        to.color = from.color;
        to.textColor = from.textColor;
        to.background = from.background;
        to.defaultSize = from.defaultSize;
        to.colors = from.colors;
        to.marginTop = from.marginTop;
        to.marginBottom = from.marginBottom;
        to.paddingTop = from.paddingTop;
        to.paddingBottom = from.paddingBottom;
        to.paddingLeft = from.paddingLeft;
        to.paddingRight = from.paddingRight;
    }
}
