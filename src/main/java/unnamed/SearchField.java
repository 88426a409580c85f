package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One-line text entry drawn inside a list: letters come from a keyboard or by multi-tap on the
 * digit keys, the clear key deletes the last character, and every change is reported to the
 * listener of the container the field belongs to.
 */
public class SearchField extends LabelItem {

    /**
     * Letters for each digit key, indexed by keyCode - KEY_NUM0. Each list ends with the digit
     * itself, so tapping cycles round to it.
     */
    private static final String[] KEY_LETTERS = {
        " 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
    };

    /** Tap interval in milliseconds within which the same digit key cycles its letters. */
    private static final int TAP_TIMEOUT = 1000;

    /** Text alignment: bit 1 centred, bit 2 right-aligned, 0 left. */
    public int alignment;

    private final int maxSize;

    private final int constraints;

    private int lastKey;

    private long lastTime;

    private int tapIndex;

    public SearchField(String id, String text, int maxSize, int constraints, ItemStyle style) {
        super(id, text, style);
        this.maxSize = maxSize;
        this.constraints = constraints;
    }

    /** Height the field takes for the given width and height. */
    public final int getPrefWidth(int availableWidth, int availableHeight) {
        // Font height plus 3 pixels above and below the text.
        return getFont().getHeight() + 6;
    }

    private Font getFont() {
        return font != null ? font : Font.getDefaultFont();
    }

    /**
     * Handles a key: a printable character is appended (digit keys cycle their letters when
     * pressed again quickly), the clear key (-8) or backspace deletes; anything else is left to
     * the list. Returns true when the text changed.
     */
    public boolean handleKey(int keyCode, int action) {
        String current = text != null ? text : "";
        String updated = null;
        long now = System.currentTimeMillis();
        // Both the clear key and backspace delete. On empty text nothing changes, but the tap
        // sequence still ends.
        if (keyCode == -8 || keyCode == 8) {
            if (current.length() > 0) {
                updated = current.substring(0, current.length() - 1);
            }
            lastKey = 0;
        } else if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            String letters = KEY_LETTERS[keyCode - Canvas.KEY_NUM0];
            // The same key pressed again within TAP_TIMEOUT replaces the last character instead of
            // appending, so it works even at maxSize. Pressing 2 three times quickly gives 'c'.
            if (keyCode == lastKey && now - lastTime < TAP_TIMEOUT && current.length() > 0) {
                tapIndex = (tapIndex + 1) % letters.length();
                updated = current.substring(0, current.length() - 1) + letters.charAt(tapIndex);
            } else if (current.length() < maxSize) {
                tapIndex = 0;
                updated = current + letters.charAt(0);
            }
            lastKey = keyCode;
        } else if (keyCode > 32 && keyCode < 0xFFFF && action == 0 && keyCode != Canvas.KEY_STAR
                && keyCode != Canvas.KEY_POUND) {
            if (current.length() < maxSize) {
                updated = current + (char) keyCode;
            }
            lastKey = 0;
        }
        // Every key, even an ignored one, restarts the tap timer.
        lastTime = now;
        if (updated == null) {
            return false;
        }
        // The listener is told only when the text actually changed.
        setText(updated);
        if (parent != null && parent.listener != null) {
            parent.listener.onSearchChanged(this);
        }
        return true;
    }

    /** Draws the field in the box x,y to width, with the text placed by alignment. */
    public void paint(int x, int y, int left, int width, Graphics g) {
        Font f = getFont();
        int h = getPrefWidth(width, width);
        g.setColor(ThemeColors.getBackgroundColor());
        g.fillRect(x + left, y, width - left, h);
        g.setColor(ThemeColors.getBorderColor());
        g.drawRect(x + left + 1, y + 1, width - left - 3, h - 3);
        String s = text != null ? text : "";
        // With bit 0x10000 of constraints set, each character is drawn as '*'. The "_" cursor is
        // still appended.
        if (!s.equals("") && (constraints & 0x10000) != 0) {
            StringBuffer masked = new StringBuffer();
            for (int i = 0; i < s.length(); i++) {
                masked.append('*');
            }
            s = masked.toString();
        }
        g.setFont(f);
        g.setColor(ThemeColors.getTextColor());
        if ((alignment & 1) != 0) {
            g.drawString(s + "_", x + left + (width - left) / 2, y + 3, Graphics.TOP | Graphics.HCENTER);
        } else if ((alignment & 2) != 0) {
            g.drawString(s + "_", x + width - 4, y + 3, Graphics.TOP | Graphics.RIGHT);
        } else {
            g.drawString(s + "_", x + left + 4, y + 3, Graphics.TOP | Graphics.LEFT);
        }
    }
}
