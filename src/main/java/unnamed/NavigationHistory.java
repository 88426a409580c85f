package unnamed;

/**
 * The navigation history the controller installs, fresh, in Globals.history each time it is
 * built. It holds no entries: nothing reads it.
 */
public final class NavigationHistory {
}
