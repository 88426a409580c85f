/*
 * Describes a labelled command whose perform closes the attached menu panel, if any, and then runs
 * its action; toString gives the label.
 */
package unnamed;

public final class ActionCommand2 extends CommandInfo {

    private ItemListener action;

    public Layer menuPanel;

    public ActionCommand2(String label, int commandType, int priority, ItemListener action) {
        super(label, priority, priority, commandType);
        this.action = action;
    }

    /**
     * The panel is closed with true before the action runs, and each step is skipped when its
     * reference is null.
     */
    public final void perform() {
        if (menuPanel != null) {
            menuPanel.close(true);
        }
        if (action != null) {
            action.onAction();
        }
    }

    public final String toString() {
        return super.label;
    }
}
