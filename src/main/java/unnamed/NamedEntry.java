package unnamed;

/**
 * A Location2 that also carries a name, a table of string rows and a selected index, which starts
 * at -1.
 */
public class NamedEntry extends Location2 {
  public String name;
  public String[][] entries;
  public int selectedIndex = -1;

  public NamedEntry(String primaryText, String secondaryText, String tertiaryText, int firstValue, int secondValue) {
    super(primaryText, secondaryText, tertiaryText, firstValue, secondValue);
  }

  /**
   * The source argument is not used, and the method always returns true.
   */
  public final synchronized boolean setData(String source, String newName, String[][] newEntries)
  {
    name = newName;
    entries = newEntries;
    return true;
  }
}
