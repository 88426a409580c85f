package unnamed;

/**
 * Back-stack of the screen ids the user passed through; the controller installs a fresh one in
 * Globals.history each time it is built.
 */
public final class NavigationHistory {
}
