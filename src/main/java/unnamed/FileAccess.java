package unnamed;

/**
 * Named data storage access.
 */
public abstract interface FileAccess extends Subsystem {

    /**
     * @param fileName the key to the data.
     * @return true if a file exists with the provided name.
     */
    public abstract boolean exists(String fileName);
    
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

}
