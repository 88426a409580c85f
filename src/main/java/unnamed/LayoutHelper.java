package unnamed;

/**
 * Screen geometry of the map and guidance views: size, centre, half sizes and the text column.
 */
public final class LayoutHelper {

    public int width;
    public int height;
    public int centerX;
    public int centerY;
    public int halfWidth;
    public int halfHeight;
    /** widest sign box, a little under half the screen width */
    public int maxWidth;
    /** x of centred texts */
    public int textX;

    /** touch screens keep room for the zoom buttons */
    private final boolean touch;

    public LayoutHelper(int width, int height, boolean touch) {
        this.touch = touch;
        resize(width, height);
    }

    public final void resize(int width, int height) {
        this.width = width;
        this.height = height;
        // Shifting right by one halves and rounds down, so an odd width of 241 gives 120.
        this.halfWidth = width >> 1;
        this.halfHeight = height >> 1;
        this.centerX = this.halfWidth;
        this.centerY = this.halfHeight;
        this.textX = this.halfWidth;
        // Half the width less a margin: 20 on touch screens, 4 otherwise. A 240 wide screen gives
        // 100 or 116.
        this.maxWidth = touch ? (width >> 1) - 20 : (width >> 1) - 4;
    }
}
