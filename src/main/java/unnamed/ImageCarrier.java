package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image holder exposing load state, text cells and the backing image reference.
 */
public interface ImageCarrier extends ImageSource, PlaceData {
    boolean isLoaded();

    /**
     * Extra rows {name, value, key} (address, phone, ...), or null.
     */
    String[][] getCells();

    String getTitle();

    Image getImage();

    void setImage(Image image);

    String getDescription();

    ImageRef getSource();

    String getDetail();

    String getPhoneNumber();

    int addFlags(int flags);
}
