package unnamed;

import javax.microedition.lcdui.Image;

public abstract class ResourceFactory {
    /**
     * Public and not final, so the default GraphicsFactory can be replaced. getInstance returns
     * whatever is current.
     */
    public static ResourceFactory factory = new GraphicsFactory();

    /** The current factory. */
    public static ResourceFactory getInstance() {
        return factory;
    }

    /**
     * The font of a size (0 small, 1 medium, 2 large, 3 the map font) and a style (bit 0 bold,
     * bit 1 italic).
     */
    public abstract IndexLookup getFont(int size, int style)
            throws IllegalArgumentException;

    public abstract Bitmap createImageFromBytes(byte[] data, int offset,
            int length);

    public abstract Bitmap createImage(int width, int height);

    public abstract Bitmap loadBitmap(String path);

    public abstract Bitmap createEmptyImage();

    public abstract Bitmap createBitmap(Image image);

    public abstract Player createPlayer();

    public abstract MidpCanvas createView(NavigationScreen renderer,
            ScreenListener timelineScreen);
}
