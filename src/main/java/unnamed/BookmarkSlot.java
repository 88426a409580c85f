package unnamed;

/**
 * A bookmark slot of the session; the session has an active one only once a place was set.
 */
public final class BookmarkSlot {
}
