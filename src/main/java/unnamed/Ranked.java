package unnamed;

public interface Ranked
{
    /**
     * Negative, zero or positive as this sorts before, with or after the candidate.
     */
    public int compareTo(Object candidate);
}
