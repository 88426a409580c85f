package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap backed by a MIDP image. An empty bitmap has no image until readFrom() loads one; it is
 * stored as its ARGB pixels.
 */
public final class MidpBitmap extends Bitmap {

    public Image image;

    private Canvas2 target;

    public MidpBitmap() {
        super(0, 0);
        // The pixel array stays empty; the pixels live in the image.
        this.pixels = new int[0];
    }

    public MidpBitmap(Image image) {
        super(image.getWidth(), image.getHeight());
        this.image = image;
        this.pixels = new int[0];
    }

    public final Object getImage() {
        return this.image;
    }

    public final boolean isVisible() {
        return this.image != null;
    }

    public final void renderPixels(int[] tile, int tileOffset, int tileLineStride, int x, int y,
            int columns, int rows) {
        // Requires an image: on an empty bitmap image is null.
        this.image.getRGB(tile, tileOffset, tileLineStride, x, y, columns, rows);
    }

    public final void paintTo(Canvas2 graphics, int x, int y) {
        graphics.graphics.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** The canvas drawing into this bitmap; only mutable images have one. */
    public final Canvas2 getGraphics() {
        if (this.target == null && this.image != null && this.image.isMutable()) {
            // Made once and cached. Images from createRGBImage or from a cropped region are
            // immutable, so those bitmaps have no canvas.
            this.target = new Canvas2(this.image.getGraphics(), this.width, this.height);
        }
        return this.target;
    }

    public final Bitmap crop(int x, int y, int w, int h) {
        if (this.image == null) {
            return new MidpBitmap();
        }
        // Transform 0 copies the region unchanged; the result is an immutable image.
        return new MidpBitmap(Image.createImage(this.image, x, y, w, h, 0));
    }

    /** Reads width, height and the ARGB pixels. */
    public final void readFrom(DataInputStream in) throws IOException {
        int w = in.readInt();
        int h = in.readInt();
        // The layout is width, height, then width × height ARGB ints row by row; a 2×3 bitmap
        // takes 8 + 24 = 32 bytes.
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = in.readInt();
        }
        this.width = w;
        this.height = h;
        // The cached canvas drew into the old image and is dropped.
        this.target = null;
        // A zero size gives an empty bitmap; true keeps the alpha of each pixel.
        this.image = (w > 0 && h > 0) ? Image.createRGBImage(argb, w, h, true) : null;
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        // A bitmap without an image is written as 0×0 with no pixels, which readFrom reads back as
        // empty.
        int w = (this.image == null) ? 0 : this.width;
        int h = (this.image == null) ? 0 : this.height;
        out.writeInt(w);
        out.writeInt(h);
        if (w > 0 && h > 0) {
            int[] argb = new int[w * h];
            this.image.getRGB(argb, 0, w, 0, 0, w, h);
            for (int i = 0; i < argb.length; i++) {
                out.writeInt(argb[i]);
            }
        }
    }
}
