/*
 * Text item that is measured and wrapped in setBounds, then drawn by paintContent. setBounds falls
 * back to the default font when no style has set one. It then stores either no lines, when the
 * text fits in maxWidth, or the rows returned by TextWrapper, and sets width and height to match.
 * paintContent draws the stored rows when there are any and the whole text otherwise, so setBounds
 * has to run after a text or style change before the next paint. applyStyle supplies the font and
 * colour.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Label item with word-wrapping support
public class LabelItem extends FormItem {

    public String text;                    // original string
    public String[] lines;                 // wrapped lines
    public int textColor;
    public Font font;

    public LabelItem(String id, String text) {
        this(id, text, 0);
    }

    public LabelItem(String id, String text, ItemStyle style) {
        this(id, text, 0, style);
    }

    public LabelItem(String id, String text, int flags) {
        this(id, text, flags, null);
    }

    public LabelItem(String id, String text, int flags, ItemStyle style) {
        super(id, 0, flags, style);
        this.text = text;
    }

    public void setText(String newText) {
        text = newText;
        // Only null text clears the wrapped rows here; a new non-null text keeps the old rows
        // until setBounds runs again.
        if (newText == null) {
            lines = null;
        }
        invalidate();
    }

    // Draw the label text, one row per wrapped line
    public void paintContent(int x, int y, int left, int right, Graphics g) {
        if (text == null) {
            return;
        }

        g.setFont(font);
        g.setColor(textColor);

        int lineHeight = font.getHeight() + lineSpacing;
        int centerX = 0;
        if (centered) {
            // centerX is the middle of the left..right span, e.g. left 10 and right 110 give 60;
            // it is only used when the item is centered.
            centerX = left + (right - left) / 2;
        }

        // Draw wrapped lines if any
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                drawLine(x, y, right, g, centerX, lines[i]);
                // Only the first row starts at the caller's x; later rows restart at the left edge.
                x = left;
                y += lineHeight;
            }
        } else if (text != null) {
            // Single line
            drawLine(x, y, right, g, centerX, text);
        }
    }

    private void drawLine(int x, int y, int rightX, Graphics g, int centerX, String str) {
        // Right alignment wins over centering when both flags are set.
        if (rightAligned) {
            g.drawString(str, rightX, y, Graphics.RIGHT | Graphics.TOP);
        } else if (centered) {
            g.drawString(str, centerX, y, Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawString(str, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    // Measure text and wrap if needed based on available width
    public void setBounds(int maxWidth, int maxHeight) {
        if (text != null && font == null) {
            font = Font.getDefaultFont();
        }

        if (text == null) {
            height = 0;
            width = 0;
            return;
        }

        int lineHeight = font.getHeight();
        int textWidth = font.stringWidth(text);

        if (textWidth <= maxWidth) {
            // Fits on one line
            lines = null;
            width = textWidth;
            // A single row is just the font height, since line spacing is only added between rows.
            height = lineHeight + lineSpacing - lineSpacing;
        } else {
            // Need to wrap text
            String[] wrappedLines = TextWrapper.wrap(text, font, maxWidth, maxHeight);
            // Spacing appears between rows but not after the last one, e.g. 3 rows of height 12
            // with spacing 2 give 3 * 14 - 2 = 40.
            height = wrappedLines.length * (lineHeight + lineSpacing) - lineSpacing;
            int maxLineWidth = 0;
            for (int i = 0; i < wrappedLines.length; i++) {
                int w = font.stringWidth(wrappedLines[i]);
                if (w > maxLineWidth) {
                    maxLineWidth = w;
                }
            }
            lines = wrappedLines;
            // The width is the widest wrapped row rather than maxWidth, so the item can end up
            // narrower than the space it was given.
            width = maxLineWidth;
        }
    }

    public void applyStyle(ItemStyle style) {
        super.applyStyle(style);
        textColor = style.color;
        font = style.font;
    }
}
