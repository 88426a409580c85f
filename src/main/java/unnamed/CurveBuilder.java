package unnamed;

/**
 * Measures a path of x,y pairs so labels can run along it: build() works out the length of each
 * segment and the running length up to each point.
 */
public final class CurveBuilder {
    private int[] coords;
    private int from;
    private int count;
    /** Running length at each point of the path; the last one is the whole length. */
    public int[] lengths;
    public int totalLength;

    public CurveBuilder(int[] coords, int from, int count) {
        this.coords = coords;
        this.from = from;
        this.count = count;
    }

    /**
     * Throws IllegalArgumentException for a path of fewer than two points or an odd count.
     */
    public final void build() {
        // Needs at least two points (four ints), whole x,y pairs, and every pair inside coords
        // from index from on.
        if (this.count < 4 || (this.count & 1) != 0 || this.from + this.count > this.coords.length) {
            throw new IllegalArgumentException();
        }
        int points = this.count / 2;
        this.lengths = new int[points];
        long total = 0;
        // lengths[0] stays 0, the running length at the first point. Each segment is rounded down,
        // e.g. (0,0) to (3,4) adds 5.
        for (int i = 1; i < points; i++) {
            int k = this.from + i * 2;
            // Squaring in long keeps dx*dx + dy*dy from overflowing int.
            long dx = this.coords[k] - this.coords[k - 2];
            long dy = this.coords[k + 1] - this.coords[k - 1];
            total += (long) Math.sqrt((double) (dx * dx + dy * dy));
            // The running total is kept in long and clamped to Integer.MAX_VALUE instead of
            // wrapping.
            this.lengths[i] = total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
        }
        this.totalLength = this.lengths[points - 1];
    }
}
