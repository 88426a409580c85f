package unnamed;

/**
 * Command with an update that does nothing.
 */
public final class NullScreen extends AbstractActionCommand {
    /**
     * A command that only shows its label: the menu bar gives it an entry that cannot be chosen.
     */
    public NullScreen(String label) {
        super(label, javax.microedition.lcdui.Command.ITEM, 1);
    }

    public final void onAction() {
    }

    public final void onUpdate() {
    }
}
