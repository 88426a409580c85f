package unnamed;

/**
 * A top region (country or state) the server offers: its id and name; the map's state 2 shows
 * its viewRect.
 */
public final class UserData {

    public int id;
    public String userName;
    public ViewRect viewRect;

    public UserData(int id, String userName) {
        this.id = id;
        this.userName = userName;
    }
}
