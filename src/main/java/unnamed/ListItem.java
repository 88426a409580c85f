package unnamed;

/**
 * A row of a result list: its own label (null to use the list's default text) and its text.
 */
public abstract class ListItem {
    public String label;

    public abstract String getText();
}
