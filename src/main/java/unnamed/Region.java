package unnamed;

/**
 * A rectangle given by its corners x, y and x2, y2.
 */
public class Region {
    public int x;
    public int y;
    public int x2;
    public int y2;

    /**
     * These are corners, not a size: the width is x2 - x.
     */
    public Region(int x, int y, int x2, int y2) {
        this.x = x;
        this.y = y;
        this.x2 = x2;
        this.y2 = y2;
    }
}
