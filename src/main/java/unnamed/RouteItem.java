package unnamed;

/**
 * One manoeuvre of the route as guidance shows it: its turn type, the road it leads to, the speed
 * limit there, the lane advice and the exit taken.
 */
public final class RouteItem {

    /**
     * Turn type of the manoeuvre; name is the road it leads to.
     */
    public int type;
    public String name;
    /** speed limit in km/h, 0 when unknown */
    public int limit;
    /** lane advice for the manoeuvre, or null */
    public RouteItem lane;
    /** exit taken, or null */
    public HintItem exit;
    /** index of the turn icon */
    public int iconIndex;

    /**
     * Lane, exit and icon index start unset (null, null, 0).
     */
    public RouteItem(int type, String name, int limit) {
        this.type = type;
        this.name = name;
        this.limit = limit;
    }

    public final int getIconIndex() {
        return this.iconIndex;
    }

    public final int getLimit() {
        return this.limit;
    }
}
