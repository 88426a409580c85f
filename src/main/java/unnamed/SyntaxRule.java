package unnamed;

/**
 * One event of the voice grammar: its name, its nodes and the index of the node that gives the
 * phrase length (duration).
 */
public final class SyntaxRule {

    public final ValueHolder[] nodes;

    /**
     * An index into nodes, not a time; the node there gives the phrase length.
     */
    public final int duration;

    public final String event;

    public SyntaxRule(ValueHolder[] nodes, int duration, String event) {
        this.nodes = nodes;
        this.duration = duration;
        this.event = event;
    }
}
