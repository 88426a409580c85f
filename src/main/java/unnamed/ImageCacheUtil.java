/*
 * Assigns images to UI items. Thumbnails are scaled to a square and memoized in a static table
 * keyed by path and size. The two setters load an image afresh on each call and put it in the
 * item's focused-image slot.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCacheUtil {
    private static Hashtable thumbnailCache = new Hashtable();

    public static void loadThumbnail(GridContainer container, String path) {
        int size = Math.min(GraphicsUtils.getInstance().width, GraphicsUtils.getInstance().height);
        // The key includes the size, e.g. "icon.png_d240" for a smaller dimension of 240, so a
        // different size gets its own entry; entries are never removed.
        String key = new StringBuffer().append(path).append("_d").append(size).toString();
        if (thumbnailCache.containsKey(key)) {
            container.thumbnail = (Image)thumbnailCache.get(key);
        } else {
            Image image = StringTable2.scaleImage(StringTable2.loadImage(path), size, size, 34);
            thumbnailCache.put(key, image);
            container.thumbnail = image;
        }
    }

    /** Gives an item the image it shows while pressed (focused). */
    public static void setPressedImage(NamedItem item, String path) {
        item.setFocusedImage(StringTable2.loadImage(path));
    }

    public static void setSource(ImageItem2 item, String source) {
        Image image = StringTable2.loadImage(source);
        item.setFocusedImage(image);
    }
}
