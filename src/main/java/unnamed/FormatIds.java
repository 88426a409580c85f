package unnamed;

/**
 * Ids of the current route text formats; each changes when its format is reconfigured, so screens
 * that cached a text know to rebuild it.
 */
public final class FormatIds {

    /**
     * Both ids start at 1. Compare them against a cached copy, never against a fixed value.
     */
    public static int detailId = 1;

    public static int summaryId = 1;

    private FormatIds() {
    }
}
