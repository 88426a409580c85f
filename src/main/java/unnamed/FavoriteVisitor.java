package unnamed;

/**
 * Receives the id of each favourite marked for deletion on the server.
 */
public interface FavoriteVisitor {
    /**
     * Called once per marked favourite, with its id as a string.
     */
    void accept(String favoriteId);
}
