package unnamed;

/**
 * Lazy provider of the items of a {@link MenuView}: it reports how many items there are and hands
 * out the next batch of widgets when the view reaches entries it has not fetched yet.
 */
public interface ItemSource {

    /** Number of items, or -1 when the source does not know its size. */
    int getCount();

    /** The next batch of items, or null when there is none. */
    Widget[] fetchItems();
}
