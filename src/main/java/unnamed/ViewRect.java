package unnamed;

/**
 * The bounding box of a route or search result in map coordinates.
 */
public final class ViewRect {

    public int minX;
    public int minY;
    public int maxX;
    public int maxY;

    public ViewRect(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public final int centerX() {
        // Halving before adding keeps the sum inside the int range. For example, 2,000,000,000 and
        // 2,100,000,000 give 2,050,000,000. Each halving rounds down, so the centre of 1 and 1 is
        // 0.
        return (this.minX >> 1) + (this.maxX >> 1);
    }

    public final int centerY() {
        return (this.minY >> 1) + (this.maxY >> 1);
    }
}
