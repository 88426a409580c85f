/*
 * Base for images that keep a pixel array and a size, and that can be stored through readFrom and
 * writeTo. render and draw hand off to the subclass's own paint methods when isVisible() is true.
 * Otherwise draw copies the pixels array to the target itself through drawPixels, clipped to the
 * target's bounds.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Bitmap  implements Persistable {

    public abstract Object getImage();

    public int[] pixels;

    public int width;

    public int height;

    public Bitmap(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Bitmap() {
    }

    public final void render(int[] tile, int tileOffset, int tileLineStride,
            int x, int y, int columns, int rows) {
        if (isVisible()) {
            renderPixels(tile, tileOffset, tileLineStride, x, y, columns, rows);
        }
    }

    public abstract void renderPixels(int[] tile, int tileOffset,
            int tileLineStride, int x, int y, int columns, int rows);

    public abstract boolean isVisible();

    public abstract void paintTo(Canvas2 graphics, int x, int y);

    public final void draw(Canvas2 g, int x, int y) {
        if (isVisible()) {
            paintTo(g, x, y);
            return;
        }
        // An empty pixel array draws nothing.
        if (this.pixels.length > 0) {
            boolean wrap = false;
            int offset = 0;
            int stride = this.width;
            int w = this.width;
            int h = this.height;
            // With a negative x, the width shrinks by -x and each row is read from -x pixels in.
            // Example: width 20, x -5 gives w 15 and offset 5. One row is held back and drawn by
            // the second drawPixels call.
            if (x < 0) {
                w += x;
                h--;
                offset = -x;
                x = 0;
                wrap = true;
            }
            if (x + w > g.getWidth()) {
                w = g.getWidth() - x;
            }
            // A negative y skips -y whole rows. Example: stride 20, y -3 adds 60 to the offset.
            if (y < 0) {
                h += y;
                offset += stride * (-y);
                y = 0;
            }
            if (y + h > g.getHeight()) {
                h = g.getHeight() - y;
            }
            // If clipping leaves no width or height, nothing is drawn.
            if (stride > 0 && w > 0 && h > 0) {
                g.drawPixels(this.pixels, offset, stride, x, y, w, h, true);
                if (wrap) {
                    g.drawPixels(this.pixels, offset + (stride * h), w, x, y + h, w, 1,
                            true);
                }
            }
        }
    }

    public abstract Canvas2 getGraphics();

    public abstract Bitmap crop(int x, int y, int w, int h);

    public abstract void readFrom(DataInputStream in) throws IOException;

    public abstract void writeTo(DataOutputStream out) throws IOException ;
    
}
