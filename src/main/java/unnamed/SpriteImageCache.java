/*
 * Assigns images to forms and sized items. loadScaledImage scales an image to a square of the
 * smaller GraphicsUtils dimension and memoizes it in a static table keyed by path and size, so
 * repeat calls for one path share one Image. The two setters load an image on every call and set
 * it as the item's image or focused image, and the two query methods return fixed false values.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteImageCache {
    private static Hashtable imageCache = new Hashtable();

    public static void loadScaledImage(Form form, String path) {
        int size = Math.min(GraphicsUtils.getInstance().width, GraphicsUtils.getInstance().height);
        // The key is, e.g., "bg.png_d176" for a 176 by 220 GraphicsUtils size; entries are never
        // removed.
        String key = new StringBuffer().append(path).append("_d").append(size).toString();
        if (imageCache.containsKey(key)) {
            form.backgroundImage = (Image)imageCache.get(key);
        } else {
            Image image = StringTable2.scaleImage(StringTable2.loadImage(path), size, size, 34);
            imageCache.put(key, image);
            form.backgroundImage = image;
        }
    }

    public static void setPrimaryImage(SizedItem item, String imagePath) {
        Image image = StringTable2.loadImage(imagePath);
        item.setImage(image);
    }

    public static void setSecondaryImage(SizedItem item, String imagePath) {
        Image image = StringTable2.loadImage(imagePath);
        item.setFocusedImage(image);
    }

    /** Images are loaded at once, so no work is ever left pending. */
    public static boolean hasPendingWork() {
        return false;
    }

    public static boolean isSupported() {
        return false;
    }
}
