package unnamed;

/**
 * The colours a page is drawn in: text, background, links and the focus frame.
 */
public final class Palette {

    /** The page's own colours (LayoutContext): white text on black, light blue links, blue focus. */
    public static final Palette DEFAULT = new Palette(0xFFFFFF, 0x000000, 0x66CCFF, 0x0000DD);

    public final int text;

    public final int background;

    public final int link;

    public final int focus;

    /**
     * Colours are 0xRRGGBB values, e.g. 0x66CCFF, stored exactly as given with no range check.
     */
    public Palette(int text, int background, int link, int focus) {
        this.text = text;
        this.background = background;
        this.link = link;
        this.focus = focus;
    }
}
