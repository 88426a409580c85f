package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A button row of a form: an optional icon, a small label line and a value line under it, or,
 * as a plain button, one centred line. The select key runs the button's command (see Widget).
 */
public class ActionButton extends Widget {

    /** The value line (or the only line of a plain button). */
    public String text;

    /** The small caption above the value, or null. */
    public String label;

    /**
     * The icon, drawn at the left and centred vertically; when taller than the text lines it sets
     * the row height.
     */
    public Image image;

    /** True for a plain push button with its text centred. */
    private final boolean plain;

    public ActionButton(Command command, Image image, String label, String text) {
        this(command, image, label, text, false, null);
    }

    public ActionButton(Command command, Image image, String label, String text, boolean plain) {
        this(command, image, label, text, plain, null);
    }

    public ActionButton(Command command, Image image, String label, String text, ItemStyle style) {
        this(command, image, label, text, false, style);
    }

    public ActionButton(Command command, Image image, String label, String text, boolean plain, ItemStyle style) {
        super(command, style);
        this.image = image;
        this.label = label;
        this.text = text;
        this.plain = plain;
    }

    public final void setLabel(String label) {
        this.label = label;
        // Tells the menu view the content changed, so the new text is painted.
        MenuView.notifyChange();
    }

    public final void setValue(String value) {
        this.text = value;
        MenuView.notifyChange();
    }

    public boolean isFocusable() {
        // A disabled or hidden button cannot take focus, so focus moves past it.
        return !disabled && visible;
    }

    public int getPreferredWidth(int availWidth) {
        // The button always fills the whole width it is offered.
        return availWidth;
    }

    public int getPreferredHeight(int availWidth) {
        int h = 0;
        if (label != null) {
            h += font.getHeight();
        }
        if (text != null) {
            h += altFont.getHeight();
        }
        if (image != null && image.getHeight() > h) {
            h = image.getHeight();
        }
        // The label line in font plus the value line in altFont, at least the icon's height, plus
        // 3 pixels above and below; e.g. lines of 14 and 16 with a 40-pixel icon give 40 + 6 = 46.
        return h + 6;
    }

    public void paintContent(Graphics g, int availWidth, boolean selected) {
        // The highlight of a selected widget is light (Widget's colour 37), so the text stays dark.
        int color = disabled ? ThemeColors.getDisabledColor() : ThemeColors.getTextColor();
        g.setColor(color);
        paint(g, posX, posY, getPreferredWidth(availWidth), getPreferredHeight(availWidth));
    }

    /**
     * Paints the button in the box x,y,w,h in the colour already set on g: the icon at the left,
     * then the label and value lines (a plain button centres its single line).
     */
    public void paint(Graphics g, int x, int y, int w, int h) {
        int tx = x + 3;
        if (image != null) {
            g.drawImage(image, tx, y + h / 2, Graphics.LEFT | Graphics.VCENTER);
            tx += image.getWidth() + 3;
        }
        // Text width between the icon (or the left margin) and a 3-pixel right margin.
        int room = x + w - tx - 3;
        GraphicsUtils gu = GraphicsUtils.getInstance();
        if (plain) {
            // A plain button shows its text, or its label when it has no text.
            String s = text != null ? text : label;
            if (s != null) {
                // A label standing alone keeps the label's font; otherwise altFont is used.
                Font f = label != null && text == null ? font : altFont;
                g.setFont(f);
                // Centred across the room left after the icon, and vertically in the box.
                g.drawString(gu.ellipsize(s, room, f), tx + room / 2, y + (h - f.getHeight()) / 2,
                        Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }
        int ty = y + 3;
        if (label != null) {
            g.setFont(font);
            g.drawString(gu.ellipsize(label, room, font), tx, ty, Graphics.TOP | Graphics.LEFT);
            ty += font.getHeight();
        }
        if (text != null) {
            g.setFont(altFont);
            g.drawString(gu.ellipsize(text, room, altFont), tx, ty, Graphics.TOP | Graphics.LEFT);
        }
    }
}
