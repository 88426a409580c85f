package unnamed;

/**
 * Label, type and priority of a command that is not an LCDUI command; perform runs it.
 */
public abstract class CommandInfo {

    public String label;

    public int type;

    public int priority;

    /**
     * The menu priority orders the command in a menu; a command has one order, so when it differs
     * from the priority the lower (more important) of the two is kept.
     */
    public CommandInfo(String label, int priority, int menuPriority, int type) {
        this.label = label;
        // A lower number means more important, so priority 3 with menu priority 1 keeps 1.
        this.priority = Math.min(priority, menuPriority);
        this.type = type;
    }

    public abstract void perform();
}
