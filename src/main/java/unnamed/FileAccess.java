package unnamed;

/**
 * Named data storage access.
 */
public abstract interface FileAccess extends Subsystem {

    /**
     * @param fileName the key to the data.
     * @return true if a file exists with the provided name.
     */
    public abstract boolean hasFile(String fileName);
    
    /**
     * Saves the data from a <code>Persistable</code> object to storage. 
     * 
     * @param dataName a key to the data
     * @param source the <code>Persistable</code> object which
     * contains the data to be stored.
     */
    public abstract boolean save(String dataName, Persistable source);

    /**
     * Load data to a <code>Persistable</code> object from storage.
     * @param dataName a key to the data
     * @param source the <code>Persistable</code> 
     */
    public abstract boolean load(String dataName, Persistable source);

    /**
     * Opens (creating when missing) the named data and returns a handle for the calls below.
     */
    public abstract Object open(String dataName) throws java.io.IOException;

    /**
     * Reads the data behind the handle into buffer and returns the number of bytes read.
     */
    public abstract int readInto(Object handle, byte[] buffer) throws java.io.IOException;

    /**
     * Replaces the data behind the handle with the first length bytes of data.
     */
    public abstract void writeFrom(Object handle, byte[] data, int length) throws java.io.IOException;

    /**
     * @return the size in bytes of the data behind the handle.
     */
    public abstract int sizeOf(Object handle) throws java.io.IOException;

    /**
     * Closes the handle; null is ignored.
     */
    public abstract void release(Object handle);

}
