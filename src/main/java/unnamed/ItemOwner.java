package unnamed;

/**
 * Owner of keyed items ({@link NamedItem}): it knows which key is selected and selects another.
 */
public interface ItemOwner {

    /** The key of the selected item, or null. */
    String selectedKey();

    /** Selects the item with this key. */
    void select(String key);
}
