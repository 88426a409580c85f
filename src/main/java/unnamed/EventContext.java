package unnamed;

/**
 * A screen whose form can switch skins: it gives its form and the style used as the skin, and
 * refreshes itself after a change.
 */
public interface EventContext {
    Form getForm();

    ItemStyle getStyle();

    /**
     * Called after a skin change so the screen shows the new style.
     */
    void refresh();
}
