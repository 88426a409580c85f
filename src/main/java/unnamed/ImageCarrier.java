package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image holder exposing load state, text cells and the backing image reference.
 */
public interface ImageCarrier extends ImageSource {
    boolean isLoaded();

    String[][] getCells();

    String getTitle();

    Image getImage();

    void setImage(Image image);

    String getDescription();

    ImageRef getSource();
}
