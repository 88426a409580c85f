package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Steps an overlay animation through the frames of a range: a bar of segments where the lit
 * segment moves one step per advance(), drawn on the canvas it is given.
 */
public final class Player {

    private int min;
    /**
     * Until setRange is called the range is frames 0..7, that is 8 frames.
     */
    private int max = 7;
    private int index;
    private Canvas2 canvas;

    /** Frames min..max (inclusive). */
    public final void setRange(int min, int max) {
        this.min = min;
        // A max below min is raised to min, leaving a single frame. The index restarts at min.
        this.max = Math.max(min, max);
        this.index = min;
    }

    public final void setListener(Canvas2 canvas) {
        this.canvas = canvas;
    }

    public final int getCount() {
        return this.max - this.min + 1;
    }

    public final int getIndex() {
        return this.index;
    }

    /** The lit frame counted from the start of the range. */
    public final int getLevel() {
        return this.index - this.min;
    }

    /** Frames per half cycle. */
    public final int getRate() {
        return getCount();
    }

    /** Length of one cycle in milliseconds at 150 ms per frame. */
    public final int getDurationValue() {
        // Example: 8 frames give 8 * 2 * 150 = 2400 ms.
        return getCount() * 2 * 150;
    }

    /** Moves to the next frame (wrapping) and draws it. */
    public final void advance() {
        this.index++;
        if (this.index > this.max) {
            this.index = this.min;
        }
        if (this.canvas != null && this.canvas.isReady()) {
            int n = getCount();
            // Each segment is at least 4 px wide. Example: width 240 with 8 frames gives 240 / 24
            // = 10 px, and the 80 px bar starts at x0 = (240 - 80) / 2 = 80.
            int w = Math.max(4, this.canvas.getWidth() / (3 * n));
            int x0 = (this.canvas.getWidth() - n * w) >> 1;
            int y = this.canvas.getHeight() - 6;
            for (int i = 0; i < n; i++) {
                this.canvas.setColor((i == getLevel()) ? 0x4A7CC8 : 0xC0C0C0);
                // Leaves 1 px free on each side of a segment. The bar is 4 px tall and ends 2 px
                // above the bottom edge.
                this.canvas.fillRect(x0 + i * w + 1, y, w - 2, 4);
            }
            this.canvas.graphics.setStrokeStyle(Graphics.SOLID);
        }
    }
}
