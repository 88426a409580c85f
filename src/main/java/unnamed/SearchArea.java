package unnamed;

/**
 * A search area returned by the server (a city, a district ...): its type code, its name and the
 * server's id for it, sent back with a search inside it.
 */
public final class SearchArea {
    /**
     * The type code and areaId are the server's own values.
     */
    public int type;
    public String name;
    public String areaId;
}
