package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Shows the application's canvas again on the display, after a native screen such as a text box.
 */
public interface PanelHost {
    /**
     * Puts this host's canvas back as the current screen of the given display.
     */
    void show(Display display);
}
