/*
 * Pairs a float score with an int index and orders instances by score alone, so equal scores
 * compare as 0 whatever their indices.
 */
package unnamed;

public final class FloatRank implements Ranked {
    public float score;
    public int index;

    public FloatRank() {
        this.score = 0.0F;
        this.index = 0;
    }

    public FloatRank(float score, int index) {
        this.score = score;
        this.index = index;
    }

    /**
     * The argument must be a FloatRank, or the cast fails.
     */
    public final int compareTo(Object other) {
        int result;
        if (this.score == ((FloatRank)other).score) {
            result = 0;
        } else if (this.score < ((FloatRank)other).score) {
            result = -1;
        } else {
            result = 1;
        }

        return result;
    }
}
