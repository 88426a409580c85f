package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An item that shows an image and a second image while it has focus.
 */
public interface SizedItem {

    void setImage(Image image);

    /**
     * Shown while the item has focus; setImage sets the other image.
     */
    void setFocusedImage(Image image);
}
