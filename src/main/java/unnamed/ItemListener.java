package unnamed;

/**
 * Action callback of commands, dialog buttons and items: onAction runs the action, dispose lets a
 * listener that owns a layer let go of it.
 */
public interface ItemListener {
    void onAction();

    /**
     * Empty by default, so listeners holding no layer need not implement it.
     */
    default void dispose() {
    }
}
