/*
 * Connects the services pages to the navigation engine: it exposes the page handler and touch
 * state, and it routes select, open and leave actions to screen switches. handleSelect and leave
 * return to pendingIndex when one is set and otherwise to the navigator's previous screen.
 * getLocalizedString turns a small page-side index into a string through the keyCodes table and
 * the engine's string table.
 */
package unnamed;

/**
 * The page API object of the services pages: the page cursor (MidletBase) plus the page handler,
 * touch state and the texts pages ask for.
 */
public final class MapMidlet extends MidletBase {

    public static String servicesUrl =
        "http://services-1-eu.services.example/";

    private NavigationSettings engine = NavigationSettings.getInstance();
    /**
     * Field initialisers run in declaration order, so engine must be declared before navigator,
     * which reads engine.navigator.
     */
    private BaseScreen4 navigator = engine.navigator;
    private ActivationController pageHandler = new ActivationController(this);
    private TouchState touchState = new TouchState();

    // Indices of strings in resource file
    private static short[] keyCodes = {
            0x0153, 0x01be, 0x014b, 0x014e,
            0x014a, 0x014f, 0x014c, 0x0152,
            0x0150, 0x014d, 0x01c4, 0x01c5
    };

    public final ActivationController getPageHandler() {
        return pageHandler;
    }

    public final TouchState getTouchState() {
        return this.touchState;
    }

    public final void setSoundEnabled(boolean flag) {
        this.engine.saveState(flag);
    }

    /**
     * On screen 13 select refreshes the page view instead of navigating.
     */
    public final void handleSelect() {
        if (BaseScreen4.getCurrentScreen() == 13) {
            this.pageHandler.refreshView();
        } else {
            // A pending target is used once and then reset to -1, so the next select goes back to
            // the previous screen.
            if (pendingIndex >= 0) {
                navigator.switchTo(pendingIndex, false);
                pendingIndex = -1;
            } else {
                navigator.switchTo(navigator.previousScreen, false);
            }
        }
    }

    /** Shows the services page screen (34). */
    protected final void open() {
        navigator.switchTo(34, false);
    }

    /**
     * Unlike handleSelect, leave does not reset pendingIndex.
     */
    protected final void leave() {
        if (pendingIndex >= 0) {
            navigator.switchTo(pendingIndex, false);
        } else {
            navigator.switchTo(navigator.previousScreen, false);
        }
    }

    public final void handleTextInput(String text) {
        this.navigator.openUrl(text);
    }

    public final void resetScroll() {
        engine.counter = 0;
    }

    public final String getLocalizedString(int index) {
        StringTable2 strings = engine.context;
        // Indices 0 to 11 map through keyCodes, and any higher index yields the empty string; a
        // negative index fails the array access.
        if (index < keyCodes.length) {
            return strings.get(keyCodes[index]);
        } else {
            return "";
        }
    }
}
