package unnamed;

/**
 * A route option offered by the server: its cost id and name, and the index and bounding box of
 * the route computed with it.
 */
public final class UserData {

    public int id;
    public String userName;
    public RouteIndex routeIndex;
    public ViewRect viewRect;

    public UserData(int id, String userName) {
        this.id = id;
        this.userName = userName;
    }
}
