/*
 * Pairs a mutable timestamp with a count and has no behavior of its own.
 */
package unnamed;

public final class Stamp
{

    public Stamp(long timestamp, int count)
    {
        this.timestamp = timestamp;
        this.count = count;
    }

    public long timestamp;
    public int count;
}
