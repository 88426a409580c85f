/*
 * Callback for path entries, key-event records with their bit stream, and name lists.
 */
package unnamed;

public interface Listener
{
    void writeEntry(String entry, byte[] pathBytes, boolean isFolder);

    void writeRecord(KeyEvent event, BitStream eventStream,
                     boolean silent);

    void setNames(String[] names);
}
