/*
 * Keeps cache data in a ring of four byte arrays instead of persistent storage, and its index
 * methods do nothing. checkStatus allocates all four at maxSize and selects slot 0. openStorage
 * moves to the next slot with a fresh array, writeData puts the given array itself in the current
 * slot, and readBlock copies a range from a chosen slot.
 */
package unnamed;

public final class MemoryBufferCache extends ResourceCache
{
    private byte[][] buffers;
    private byte currentBuffer;

    public MemoryBufferCache()
    {
        super("MemCache", 32768, false);
    }

    public final int checkStatus()
    {
        buffers = new byte[4][];
        try
        {
            for (int i = 0; i < buffers.length; i++)
            {
                buffers[i] = new byte[maxSize];
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        currentBuffer = 0;
        return 0;
    }

    public final void prepareIndex()
    {
        // nop
    }

    public final byte[] readIndexData()
    {
        return null;
    }

    public final void writeIndex(byte[] data)
    {
        // nop
    }

    public final byte[] readBlock(byte moduleType, int offset, int length)
    {
        byte[] vrec = new byte[length];
        try
        {
            // A bad slot, a bad range or an empty slot ends in the caught exception and a null
            // result.
            System.arraycopy(buffers[moduleType], offset, vrec, 0, length);
        }
        catch (Exception e)
        {
            vrec = null;
        }
        return vrec;
    }

    public final void closeIndex()
    {
        try
        {
            buffers = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final byte getRecordFlags()
    {
        return currentBuffer;
    }

    public final int getHeaderSize()
    {
        return buffers[currentBuffer].length;
    }

    public final void openStorage()
    {
        // After slot 3 comes slot 0 again, discarding what it held.
        currentBuffer = (byte)((currentBuffer + 1) % 4);
        buffers[currentBuffer] = new byte[maxSize];
    }

    public final void writeData(byte[] data, boolean forceFlag)
    {
        buffers[currentBuffer] = data;
    }
}
