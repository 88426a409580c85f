package unnamed;

/**
 * Callback of a command dialog (NodeFactory.create with ActionCommand2 buttons): told which
 * button the user chose, after the button's own action has run.
 */
public interface ActionHandler {
    /**
     * Called after the button's own action has already run.
     */
    void onCommand(ActionCommand2 command);
}
