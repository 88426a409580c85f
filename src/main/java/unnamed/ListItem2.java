package unnamed;

import java.util.Vector;

/**
 * A single step of a route description. Holds the type, road name,
 * distance/time/length data, an icon index, child sequences and the
 * start and end sign boards. Linked with next/previous pointers.
 */
public final class ListItem2 {
    public final int type;
    private final String text;
    public int childCount = 0;
    private SequenceTrimmer[] children;
    public SignBoard startPos;
    public SignBoard endPos;
    public int distanceMeters;
    public int timeSeconds;
    public int lengthMeters;
    public int dataIndex;
    public final String roadName;
    /**
     * The resource string gets a leading space; unitSuffix drops that space and one more
     * character.
     */
    private static final String unitPrefix = new StringBuffer(" ").append(
            NavigationSettings.getInstance().context.get((short) 264)).toString();
    private static final String unitSuffix = unitPrefix.substring(2);
    private final int iconIndex;
    public final int groupId;
    public final boolean isFinal;
    public final int exitNumber;
    public final int roundaboutExit;
    public ListItem2 next;
    public ListItem2 previous;
    public final int modifier;

    /** Returns the child SequenceTrimmer at the given index. */
    public final SequenceTrimmer getChild(int index) {
        return this.children[index];
    }

    /** Returns the length in meters, defaulting to 130 if unknown (non-positive). */
    public final int getLength() {
        // A length of zero or less counts as unknown and reports 130.
        if (this.lengthMeters <= 0)
            return 130;
        return this.lengthMeters;
    }

    /** Returns true for the types 0, 2, 16, 24 and 25. */
    public final boolean isExitType() {
        return this.type == 0 || this.type == 24 || this.type == 25
                || this.type == 2 || this.type == 16;
    }

    /**
     * Creates a new ListItem2 with the given properties.
     *
     * @param type           the step type constant
     * @param roadName       the road/street name at this step
     * @param iconIndex      the icon index for display
     * @param groupId        the group identifier for the item
     * @param isFinal        the final flag
     * @param exitNumber     the exit number
     * @param roundaboutExit the roundabout exit index
     * @param dataIndex      the route record index for this step
     * @param timeSeconds    the estimated time in seconds
     * @param lengthMeters   the segment length in meters
     * @param modifier       the modifier value
     * @param children       a Vector of child SequenceTrimmers, or null
     * @param startPos       the sign board at the start of this segment
     * @param endPos         the sign board at the end of this segment
     */
    public ListItem2(int type, String roadName, int iconIndex, int groupId,
                 boolean isFinal, int exitNumber, int roundaboutExit,
                 int dataIndex, int timeSeconds, int lengthMeters,
                 int modifier, Vector children, SignBoard startPos, SignBoard endPos) {
        this.type = type;
        this.iconIndex = iconIndex;
        this.groupId = groupId;
        this.isFinal = isFinal;
        this.exitNumber = exitNumber;
        this.roundaboutExit = roundaboutExit;
        this.roadName = roadName;
        this.text = "";
        this.timeSeconds = timeSeconds;
        this.dataIndex = dataIndex;
        this.lengthMeters = lengthMeters;
        this.modifier = modifier;
        if (children != null && children.size() > 0) {
            this.childCount = children.size();
            this.children = new SequenceTrimmer[this.childCount];
            // children stays null when the vector is null or empty, so getChild must be used only
            // below childCount.
            children.copyInto(this.children);
        }
        this.startPos = startPos;
        this.endPos = endPos;
    }

    /** Appends the instruction text to the buffer using the current distance. */
    public final void appendTo(StringBuffer sb) {
        this.appendTo(sb, this.distanceMeters);
    }

    /** Appends the instruction text to the buffer using the given override distance. */
    public final void appendTo(StringBuffer sb, int overrideDist) {
        int startAppended = 0, endAppended = 0;
        // Type 29 starts with a fixed "START " label instead of a distance; no distance span is
        // recorded for it.
        if (this.type == 29) {
            sb.append("START ");
        } else {
            startAppended = sb.length();
            TextFormatter.getInstance().appendDistance(overrideDist, sb);
            endAppended = sb.length();
        }
        if (this.roadName != null) {
            sb.append(' ');
            sb.append(this.roadName);
        }
        if (this.text != null && this.text.length() != 0) {
            sb.append('\n');
            // skip is the buffer offset where text begins, so offsets inside text map to buffer
            // offsets by adding skip.
            int skip = sb.length();
            sb.append(this.text);
            if (this.type != 29) {
                // For language 0 with the step's own distance, text already carries the right
                // distance and is left as it is.
                if (NavigationSettings.getInstance().unitSystem == 0
                        && overrideDist == this.distanceMeters) {
                    return;
                }
                String unit;
                // Below 995 meters the text uses the short unit; from 995 up, " km" is searched,
                // since that value would round up to 1 km.
                if (this.distanceMeters < 995) {
                    unit = unitPrefix;
                } else {
                    unit = " km";
                }
                int idx = this.text.indexOf(unit);
                if (idx != -1) {
                    int prefixIdx = this.text.indexOf(unit);
                    // Finds the space before the number that precedes the unit; the number and
                    // unit are replaced by the freshly formatted distance copied from the start of
                    // the line.
                    int unitEnd = this.text.lastIndexOf(32, prefixIdx - 1) + skip + 1;
                    sb.delete(unitEnd, prefixIdx + skip + unit.length());
                    char[] tmp = new char[endAppended - startAppended];
                    sb.getChars(startAppended, endAppended, tmp, 0);
                    sb.insert(unitEnd, tmp);
                    // Only language 0 gets the short-unit suffix back after the inserted distance.
                    if (overrideDist < 995 && NavigationSettings.getInstance().unitSystem == 0) {
                        sb.insert(unitEnd + tmp.length, unitSuffix);
                    }
                }
            }
        }
    }

    /** Maps a step type constant to the corresponding icon index. */
    public static int toIconIndex(int type) {
        switch (type) {
            default: return -1;
            case 17: return 16;
            case 18: return 17;
            case 19: return 23;
            case 20: return 21;
            case 21: return 22;
            case 16: case 2: case 0: return 13;
            case 6: case 10: return 5;
            case 3: case 1: return 14;
            case 4: return 8;
            case 5: return 9;
            case 7: return 10;
            case 8: return 11;
            case 9: return 12;
            case 11: return 19;
            case 29: return 6;
            case 27: return 7;
            case 24: return 26;
            case 25: return 27;
            case 22: case 12: return 3;
            case 23: case 13: return 4;
            case 26: return 15;
            case 14: case 15: case 28: return 2;
        }
    }
}
