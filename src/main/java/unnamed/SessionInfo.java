package unnamed;

/**
 * A search option: a category offered by the server or a recent search, with its id (-1 for a
 * recent one), its name and an optional title. Options compare by name.
 */
public class SessionInfo implements Ranked {
    public int id;
    public String name;
    public String title;

    public SessionInfo(int id, String name, String title) {
        this.id = id;
        this.name = name;
        this.title = title;
    }

    /**
     * Compares the names ignoring case; a null name sorts first.
     */
    public final int compareTo(Object other) {
        // Anything other than a SessionInfo throws ClassCastException.
        String otherName = ((SessionInfo) other).name;
        if (name == null) {
            return otherName == null ? 0 : -1;
        }
        if (otherName == null) {
            return 1;
        }
        // Both names are non-null from here on.
        return TextBuffer.compareIgnoreCase(name, otherName);
    }
}
