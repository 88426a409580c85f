package unnamed;

/**
 * Soft-key labels and highlight colour of the canvas UI, registered at start-up
 * (KeyMapper.register); the menu bar and the widgets take their command labels from it.
 */
public class AppHost {

    public final String okLabel;

    public final String backLabel;

    /** Cancel shares the back label: leaving a menu or a field is going back. */
    public final String cancelLabel;

    /** Title of a menu opened from the bar. */
    public final String title;

    /** Label of the soft key that opens the options menu. */
    public final String moreLabel;

    /** Text colour of the menu-bar entry that is the current choice. */
    public int highlight = ThemeColors.getFocusColor();

    /**
     * The canvas label names the canvas screen; the bar shows no title for it, so it is not kept.
     */
    public AppHost(String ok, String back, String canvas, String select, String options) {
        this.okLabel = ok;
        this.backLabel = back;
        // Same label as back, by design.
        this.cancelLabel = back;
        // The title takes the select label.
        this.title = select;
        this.moreLabel = options;
    }

    /** The built-in labels, used until a host is registered. */
    protected AppHost() {
        // The built-in labels, in the constructor's order: ok, back, canvas, select, options.
        this("Ok", "Back", "Canvas", "Select", "Options");
    }
}
