package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import wmmg.MIDletBoot;

/**
 * The splash screen shown while the program starts: the splash image with the progress text
 * ("Loading...(n%)") under it. The image is the one kept from the previous run (bytes read from
 * the record store) when there is one, otherwise the bundled splash.png.
 */
public final class BundleLoader extends AlertScreen {

    public BundleLoader(MIDletBoot midlet, byte[] splashData) {
        super(midlet, splashData);
    }

    public final KeyMapper createContent(byte[] splashData) {
        // Decoded once here, not on every paint.
        final Image splash = loadSplash(splashData);
        return new KeyMapper() {
            public void paint(Graphics g) {
                int w = g.getClipWidth();
                int h = g.getClipHeight();
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, w, h);
                if (splash != null) {
                    g.drawImage(splash, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                g.setColor(0x000000);
                // The progress text sits 2 pixels above the bottom edge, under the centred image.
                g.drawString(getProgressText(), w / 2, h - 2, Graphics.HCENTER | Graphics.BOTTOM);
            }
        };
    }

    private Image loadSplash(byte[] splashData) {
        if (splashData != null) {
            try {
                // Stored bytes that do not decode throw IllegalArgumentException and fall through
                // to the bundled image.
                return Image.createImage(splashData, 0, splashData.length);
            } catch (IllegalArgumentException e) {
                // Not an image: fall back to the bundled one.
            }
        }
        try {
            // A leading slash makes the resource path absolute. If the resource is missing, the
            // answer is null and paint shows only the text.
            return Image.createImage("/" + this.splashImage);
        } catch (IOException e) {
            return null;
        }
    }
}
