package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Graphics context the map and guidance views paint on: a MIDP Graphics with its size, the current
 * map font and the ARGB fills the views use.
 */
public class Canvas2 {

    /** the graphics drawn on; a canvas may swap it before each paint */
    public Graphics graphics;

    private int width;

    private int height;

    private IndexLookup font;

    /**
     * The current colour, kept with its alpha byte. Calls that draw in another colour set this one
     * back afterwards.
     */
    private int color;

    /** set when something was drawn since the last clearDirty() */
    private boolean dirty;

    /** set by clearDirty(), cleared by any drawing: the shown frame is still the current one */
    private boolean shown;

    public Canvas2(Graphics graphics, int width, int height) {
        this.graphics = graphics;
        this.width = width;
        this.height = height;
    }

    public final void setTarget(Graphics graphics, int width, int height) {
        this.graphics = graphics;
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * True while the frame drawn last has been shown (clearDirty) and nothing was drawn since, so
     * it can be shown again as it is.
     */
    public final boolean isReady() {
        // Before the first clearDirty this is false, even when nothing was drawn.
        return this.shown && !this.dirty;
    }

    /** True when something was drawn since the last flush of the owner. */
    public final boolean isDirty() {
        return this.dirty;
    }

    public final void clearDirty() {
        this.dirty = false;
        this.shown = true;
    }

    public final void setColor(int rgb) {
        this.color = rgb;
        // Graphics takes RGB only, so the alpha byte is dropped here but kept in color.
        this.graphics.setColor(rgb & 0xFFFFFF);
    }

    /** Sets the font the text calls use: a MidpFont sets the platform font, others draw themselves. */
    public final void setFont(IndexLookup font) {
        this.font = font;
        // Other fonts leave the platform font unchanged; drawText measures and places them itself.
        if (font instanceof MidpFont) {
            this.graphics.setFont(((MidpFont) font).font);
        }
    }

    public final void setClip(int x, int y, int w, int h) {
        this.graphics.setClip(x, y, w, h);
    }

    public final void drawImage(Bitmap image, int x, int y, int anchor) {
        if (image == null) {
            return;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            // Bitmap.draw takes the top left corner, so the anchor is applied here. HCENTER with
            // width 20 moves x left by 10. HCENTER wins over RIGHT, and VCENTER over BOTTOM.
            x -= image.width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= image.width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= image.height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= image.height;
        }
        image.draw(this, x, y);
        // Marked dirty even when the image falls wholly outside the clip.
        this.dirty = true;
    }

    /** Draws ARGB pixels; the part outside the clip is left out. */
    public final void drawPixels(int[] pixels, int offset, int stride, int x, int y, int w, int h,
            boolean alpha) {
        // The drawn area is the intersection with the clip. With the clip at 0..100 and x = -10, w
        // = 30, it spans 0..20.
        int left = Math.max(x, this.graphics.getClipX());
        int top = Math.max(y, this.graphics.getClipY());
        int right = Math.min(x + w, this.graphics.getClipX() + this.graphics.getClipWidth());
        int bottom = Math.min(y + h, this.graphics.getClipY() + this.graphics.getClipHeight());
        // Nothing visible: nothing is drawn and dirty is left as it was.
        if (right <= left || bottom <= top) {
            return;
        }
        // The start index skips the rows above and the columns left of the clip. Starting at x =
        // -10 but clipped to 0, each row begins 10 pixels in.
        this.graphics.drawRGB(pixels, offset + (top - y) * stride + (left - x), stride, left, top,
                right - left, bottom - top, alpha);
        this.dirty = true;
    }

    public final void drawLine(int x0, int y0, int x1, int y1) {
        this.graphics.drawLine(x0, y0, x1, y1);
        this.dirty = true;
    }

    public final void drawRect(int x, int y, int w, int h) {
        this.graphics.drawRect(x, y, w, h);
        this.dirty = true;
    }

    public final void fillRect(int x, int y, int w, int h) {
        this.graphics.fillRect(x, y, w, h);
        this.dirty = true;
    }

    /**
     * Fills with an ARGB colour: opaque colours fill directly, translucent ones blend row by row.
     */
    public final void fillRectColor(int x, int y, int w, int h, int argb) {
        // Empty sizes draw nothing and do not mark the canvas dirty.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Only a fully opaque colour fills directly. Any other alpha, 0 included, goes through
        // drawPixels with blending.
        if ((argb >>> 24) == 0xFF) {
            this.graphics.setColor(argb & 0xFFFFFF);
            this.graphics.fillRect(x, y, w, h);
            // Restores the current colour that the fill replaced.
            this.graphics.setColor(this.color & 0xFFFFFF);
        } else {
            // One row of w pixels is drawn h times, each clipped and blended by drawPixels.
            int[] row = new int[w];
            for (int i = 0; i < w; i++) {
                row[i] = argb;
            }
            for (int j = 0; j < h; j++) {
                drawPixels(row, 0, w, x, y + j, w, 1, true);
            }
        }
        this.dirty = true;
    }

    /** A panel box: filled with the fill colour, framed with the border colour. */
    public final void fillSignBox(int x, int y, int w, int h, int fill, int border) {
        this.graphics.setColor(fill & 0xFFFFFF);
        this.graphics.fillRect(x, y, w, h);
        this.graphics.setColor(border & 0xFFFFFF);
        // drawRect covers one pixel more than its width and height, so w - 1 and h - 1 keep the
        // frame inside the filled box.
        this.graphics.drawRect(x, y, w - 1, h - 1);
        this.graphics.setColor(this.color & 0xFFFFFF);
        this.dirty = true;
    }

    public final void drawText(String text, int x, int y, int anchor) {
        drawText(text, x, y, anchor, this.color);
    }

    /**
     * Draws text in the given colour. Platform fonts use the anchor as is; drawn fonts are moved to
     * the top left corner first.
     */
    public final void drawText(String text, int x, int y, int anchor, int rgb) {
        if (text == null) {
            return;
        }
        if (this.font == null || this.font instanceof MidpFont) {
            this.graphics.setColor(rgb & 0xFFFFFF);
            // An anchor of 0 is taken as top left.
            if (anchor == 0) {
                anchor = Graphics.TOP | Graphics.LEFT;
            }
            this.graphics.drawString(text, x, y, anchor);
        } else {
            int w = this.font.stringWidth(text);
            int h = this.font.getHeight();
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= w >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                x -= w;
            }
            if ((anchor & Graphics.VCENTER) != 0) {
                y -= h >> 1;
            } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
                y -= h;
            }
            if (this.font instanceof TextRenderer) {
                // A drawn font tints with the graphics colour and takes the anchor last.
                this.graphics.setColor(rgb & 0xFFFFFF);
                ((TextRenderer) this.font).drawText(this.graphics, text, x, y, w, Graphics.TOP | Graphics.LEFT);
            } else {
                this.graphics.setColor(rgb & 0xFFFFFF);
                // Fonts that are neither platform nor drawn use the default platform font, which
                // stays set on the graphics afterwards.
                this.graphics.setFont(Font.getDefaultFont());
                this.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Restores the current colour after text in another colour.
        this.graphics.setColor(this.color & 0xFFFFFF);
        this.dirty = true;
    }
}
