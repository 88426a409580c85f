package unnamed;

import java.util.Vector;

/**
 * The voice phrase grammar read by SyntaxParser: a string table of clip names and one rule per
 * guidance event, named by the event number. A rule's nodes form a chain: each node first speaks
 * the node its index names (an earlier node, or nothing for a negative index), then its own part.
 * The rule's duration field names the node the phrase starts from.
 * <ul>
 * <li>kind 1: the clip named by string clip (-3: none);</li>
 * <li>kind 2: string distancePrefix followed by the announced distance of the current step,
 * rounded to a spoken step (e.g. "in" and 200 give the clip "in200");</li>
 * <li>kind 3: if the variable numbered variable, compared by comparison (0 equal, 1 less,
 * 2 greater) with operand, holds, the node index, else node elseNode; variables are 0 the current
 * step's distance, 1 the next step's distance, 2 the extra value, 3 the current step's type, 4 the
 * next step's type (-1 without a step);</li>
 * <li>kind 4: the node index, then node nextNode;</li>
 * <li>kind 5: string typePrefix followed by the type of the current step (e.g. "turn" and 3 give
 * "turn3").</li>
 * </ul>
 */
public final class AudioSyntax implements PromptSource {

    /** distances a phrase can announce, in metres */
    private static final int[] SPOKEN_DISTANCES = {50, 100, 200, 300, 500, 1000, 2000};

    private final String[] strings;

    private final SyntaxRule[] rules;

    public AudioSyntax(String[] strings, SyntaxRule[] rules) {
        this.strings = strings;
        this.rules = rules;
    }

    /**
     * The clips for an event, or null when the grammar has no rule for it or the rule says
     * nothing.
     */
    public final MediaSource create(int eventType, ListItem2 from, int fromCX, ListItem2 to,
            int toCX, int ext) {
        // Rules are found by the event number as decimal text; the first match wins.
        String name = String.valueOf(eventType);
        for (int i = 0; i < this.rules.length; i++) {
            SyntaxRule rule = this.rules[i];
            if (name.equals(rule.event)) {
                Vector clips = new Vector();
                // The order must match the variable numbers of the class comment: 0 current
                // distance, 1 next distance, 2 extra, 3 and 4 types.
                int[] vars = new int[] {fromCX, toCX, ext, (from == null) ? -1 : from.type,
                        (to == null) ? -1 : to.type};
                speak(rule.nodes, rule.duration, vars, clips, 0);
                // A rule that speaks nothing gives null, as if there were no rule.
                if (clips.isEmpty()) {
                    return null;
                }
                String[] sources = new String[clips.size()];
                clips.copyInto(sources);
                return new MediaSource(sources, sources.length);
            }
        }
        return null;
    }

    private void speak(ValueHolder[] nodes, int i, int[] vars, Vector clips, int depth) {
        // No chain without repeats is longer than the node count, so going deeper means a loop of
        // indices, and it is cut off there.
        if (i < 0 || i >= nodes.length || depth > nodes.length) {
            return;
        }
        ValueHolder node = nodes[i];
        switch (node.kind) {
            case 1:
                speak(nodes, node.index, vars, clips, depth + 1);
                if (node.getClip() != -3) {
                    clips.addElement(this.strings[node.getClip()]);
                }
                break;
            case 2:
                speak(nodes, node.index, vars, clips, depth + 1);
                // e.g. 180 m rounds to 200, so prefix "in" gives "in200".
                clips.addElement(string(node.getDistancePrefix()) + spokenDistance(vars[0]));
                break;
            case 3:
                // Out-of-range variable numbers are clamped: 7 reads variable 4 and -1 reads
                // variable 0.
                int v = vars[Math.max(0, Math.min(vars.length - 1, node.getVariable()))];
                int c = node.getOperand();
                boolean holds;
                switch (node.getComparison()) {
                    case 1:
                        holds = v < c;
                        break;
                    case 2:
                        holds = v > c;
                        break;
                    // Any comparison other than 1 or 2 means equal.
                    default:
                        holds = v == c;
                        break;
                }
                speak(nodes, holds ? node.index : node.getElseNode(), vars, clips, depth + 1);
                break;
            case 4:
                speak(nodes, node.index, vars, clips, depth + 1);
                speak(nodes, node.getNextNode(), vars, clips, depth + 1);
                break;
            case 5:
                speak(nodes, node.index, vars, clips, depth + 1);
                // Without a current step the type is -1 and no type clip is spoken.
                if (vars[3] >= 0) {
                    clips.addElement(string(node.getTypePrefix()) + vars[3]);
                }
                break;
            default:
                break;
        }
    }

    private String string(int index) {
        // An index outside the table gives no prefix, so the clip is the number alone.
        return (index >= 0 && index < this.strings.length) ? this.strings[index] : "";
    }

    /** The spoken step nearest to the distance. */
    private static int spokenDistance(int meters) {
        int best = SPOKEN_DISTANCES[0];
        for (int i = 1; i < SPOKEN_DISTANCES.length; i++) {
            // The comparison is strict, so a tie goes to the smaller step: 75 gives 50, 150 gives
            // 100, and anything above 2000 gives 2000.
            if (Math.abs(SPOKEN_DISTANCES[i] - meters) < Math.abs(best - meters)) {
                best = SPOKEN_DISTANCES[i];
            }
        }
        return best;
    }
}
