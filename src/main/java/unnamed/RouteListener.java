package unnamed;

/**
 * Told by the route guide when the guided route or its progress changes.
 */
public interface RouteListener {

    /**
     * Called on each change of the guided route or of progress along it.
     */
    void updateView();
}
