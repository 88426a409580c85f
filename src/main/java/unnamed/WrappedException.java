/*
 * Checked exception that holds the HardwareKey passed to its constructor; nothing here reads it
 * back.
 */
package unnamed;

public final class WrappedException extends Exception
{
    private HardwareKey wrapped;

    public WrappedException(HardwareKey test)
    {
        this.wrapped = test;
    }
}
