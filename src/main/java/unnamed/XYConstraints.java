package unnamed;

/**
 * Fixed bounds of a widget: position and size in pixels.
 */
public final class XYConstraints {

    public int x;

    public int y;

    public int width;

    public int height;

    /**
     * Values are kept as given; nothing checks for negative or zero sizes.
     */
    public XYConstraints(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
