package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Loads the jar's images for the graphics backend and the screens.
 */
public final class ImageLoader {
    /** An image file of the jar by its full path; null when it cannot be read. */
    public static Image load(String path) {
        return StringTable2.loadImage(path);
    }

    public final Image loadImage(String url) {
        return StringTable2.loadImage("/" + url);
    }

    public final Sprite createSprite() {
        Sprite sprite = null;
        Image image = StringTable2.loadImage("/wf_64.png");
        if (image != null) {
            // The sprite sheet holds four frames side by side, each a quarter of the width wide.
            sprite = new Sprite(image, image.getWidth()/4, image.getHeight());
        }
        return sprite;
    }
}
