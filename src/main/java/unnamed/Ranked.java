package unnamed;

public interface Ranked
{
    /**
     * Returns an integer key for the candidate; its meaning is set by each implementer.
     */
    public int keyOf(Object candidate);
}
