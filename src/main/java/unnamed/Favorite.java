package unnamed;

/**
 * A favourite: a ContactEntry kept in the "favorites" record store and in the favourites list.
 */
public final class Favorite extends ContactEntry {
    /**
     * An entry to be filled by readFrom from the record with this id.
     */
    public Favorite(int recordId) {
        super(recordId);
    }

    /**
     * Builds a complete favourite; every value passes unchanged to ContactEntry.
     */
    public Favorite(byte category, int id, String name, String description, int latitude,
            int longitude, String[][] extras) {
        super(category, id, name, description, latitude, longitude, extras);
    }
}
