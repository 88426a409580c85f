package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One-line status text shown over the canvas (e.g. the name of a running task), centred in a
 * dark strip.
 */
public class LabelView extends DisplayableView {

    private static final int PADDING = 2;
    private final Font font;

    /**
     * @param label the text shown
     * @param style the message type
     * @param timeoutSeconds seconds to show it; negative shows it until it is removed
     */
    public LabelView(String label, int style, int timeoutSeconds) {
        super(style, timeoutSeconds, label);
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public int getHeight() {
        // Example: a small font 12 high gives a strip 16 high.
        return this.font.getHeight() + 2 * PADDING;
    }

    public void paint(Graphics g, int x, int y, int width) {
        g.setColor(0x303030);
        g.fillRect(x, y, width, getHeight());
        g.setColor(0xFFFFFF);
        g.setFont(this.font);
        // A null text paints an empty strip.
        String label = this.text == null ? "" : this.text;
        // TOP|HCENTER anchors the text's middle at the given x, which centres it in the strip.
        g.drawString(label, x + width / 2, y + PADDING, Graphics.TOP | Graphics.HCENTER);
    }
}
