package unnamed;

/**
 * A route hint: its type (4 and 5 are exits) and its group, the exit number.
 */
public final class HintItem {

    public int type;
    /**
     * Stores the values as given; no range is checked here.
     */
    public int groupId;

    public HintItem(int type, int groupId) {
        this.type = type;
        this.groupId = groupId;
    }
}
