package unnamed;

/**
 * Colour set of a style skin: the colour frames and borders are drawn with.
 */
public final class StyleColors {

    /**
     * Not final, so the colour can be changed after the skin is built.
     */
    public int color;

    public StyleColors(int color) {
        this.color = color;
    }
}
