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
        Sprite wfspValue = null;
        Image wf64_image = StringTable2.loadImage("/wf_64.png");
        if (wf64_image != null) {
            // The sprite sheet holds four frames side by side, each a quarter of the width wide.
            wfspValue = new Sprite(wf64_image, wf64_image.getWidth()/4, wf64_image.getHeight());
        }
        return wfspValue;
    }
}
