package unnamed;

/**
 * A named block of data with its length.
 */
public final class NamedBlob
{
    /**
     * length may be smaller than data.length; only the caller's value defines the used part.
     */
    public NamedBlob(String name, byte[] data, int length)
    {
        this.name = name;
        this.data = data;
        this.length = length;
    }

    /** The name of this data. */
    public String name;
    /** The data itself. */
    public byte[] data;
    /** The length of the data. */
    public int length;
}
