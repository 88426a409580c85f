package unnamed;

import javax.microedition.lcdui.Image;

public abstract class ResourceFactory {
    /**
     * Public and not final, so the default GraphicsFactory can be replaced. getFactory returns
     * whatever is current.
     */
    public static ResourceFactory factory = new GraphicsFactory();

    public static ResourceFactory getFactory() {
        return factory;
    }

    /** The current factory, as getFactory. */
    public static ResourceFactory getInstance() {
        return factory;
    }

    public abstract IndexLookup createCanvas(int width, int height)
            throws IllegalArgumentException;

    public abstract Bitmap createImageFromBytes(byte[] data, int offset,
            int length);

    public abstract Bitmap createBlankImage(int width, int height);

    public abstract Bitmap createImageFromPath(String path);

    public abstract Bitmap createEmptyImage();

    public abstract Bitmap createImageFromImage(Image image);

    public abstract Player createStore();

    public abstract MidpCanvas createView(NavigationScreen renderer,
            ScreenListener timelineScreen);

    /**
     * The font of a size (0 small, 1 medium, 2 large, 3 the map font) and a style (bit 0 bold,
     * bit 1 italic); createCanvas(int, int) makes it.
     */
    public final IndexLookup getFont(int size, int style) {
        return createCanvas(size, style);
    }

    /** The font of a size and style, as getFont. */
    public final IndexLookup getLookup(int size, int style) {
        return createCanvas(size, style);
    }

    /** A bitmap decoded from image file bytes (PNG), as createImageFromBytes. */
    public final Bitmap decodeImage(byte[] data, int offset, int length) {
        return createImageFromBytes(data, offset, length);
    }

    /** A blank bitmap of the given size to draw on, as createBlankImage. */
    public final Bitmap createImage(int width, int height) {
        return createBlankImage(width, height);
    }

    /** A bitmap of a jar image named without its leading '/', as createImageFromPath. */
    public final Bitmap loadBitmap(String path) {
        return createImageFromPath(path);
    }

    /** A bitmap showing an image; null for a null image (createImageFromImage). */
    public final Bitmap createBitmap(Image image) {
        return createImageFromImage(image);
    }

    /** The map canvas of a guidance screen, as createView. */
    public final MidpCanvas createCanvas(NavigationScreen renderer, ScreenListener listener) {
        return createView(renderer, listener);
    }

    /**
     * Takes an icon into the graphics backend as a bitmap, as createBitmap(Image); null for a
     * null image.
     */
    public final Bitmap apply(Image icon) {
        return createImageFromImage(icon);
    }
}
