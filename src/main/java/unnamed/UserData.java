package unnamed;

/**
 * A top region (country or state) the server offers: its id and name.
 */
public final class UserData {

    public int id;
    public String userName;

    /**
     * Both values are stored as given; a null name is kept.
     */
    public UserData(int id, String userName) {
        this.id = id;
        this.userName = userName;
    }
}
