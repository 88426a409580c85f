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
}
