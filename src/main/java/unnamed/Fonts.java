package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts shared by the page layout engine.
 */
public final class Fonts {

    /** Small plain font of links and buttons. */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Holds only the shared font and is not instantiated.
     */
    private Fonts() {
    }
}
