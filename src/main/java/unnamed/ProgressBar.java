/*
 * Draws a fixed-height framed track with one gradient segment whose position follows a value
 * clamped to 0–100.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar {

    private int value;

    public ProgressBar() {
    }

    public static int getBarHeight() {
        return 20;
    }

    /**
     * Out-of-range values are clamped, so 150 is stored as 100 and -5 as 0.
     */
    public final void setValue(int value) {
        if (value > 100) {
            this.value = 100;
        } else if (value < 0) {
            this.value = 0;
        } else {
            this.value = value;
        }
    }

    public final void paintBar(Graphics graphics, int x, int y, int width) {
        int height = getBarHeight();

        GraphicsUtils.getInstance().drawGradientFrame(graphics, x, y, width, height, 3, 11579568, 15790320);

        graphics.setColor(0);
        GraphicsUtils.getInstance().drawCornerFrame(graphics, x, y, width, height, 3);

        int barWidth = width - 5;
        int barHeight = height - 5;
        // The segment is a fifth of the inner width. Scaling the value over the inner width minus
        // the segment keeps the segment inside the track: at width 105, barWidth is 100, the
        // segment is 20, and value 50 gives fillWidth 40.
        int segmentWidth = barWidth / 5;

        int start;
        start = x + 3;
        int fillWidth = (int) ((float) this.value / 100.0F * (barWidth - segmentWidth));
        int segmentX = start + fillWidth;

        // At widths under 10 the segment width is 0, and only the frame is drawn.
        if (segmentWidth > 0) {
            GraphicsUtils.getInstance().drawGradientFrame(graphics, segmentX, y + 3, segmentWidth, barHeight, 2, 13107143, 239900);
        }
    }
}
