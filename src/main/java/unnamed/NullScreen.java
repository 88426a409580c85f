package unnamed;

/**
 * Command with an update that does nothing.
 */
public final class NullScreen extends AbstractActionCommand {
    public final void onUpdate() {
    }
}
