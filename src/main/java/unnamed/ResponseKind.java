package unnamed;

/**
 * Classifies request keys and reply kinds by their first character: "G"/"T" tile geometry and
 * texts; "D"/"d" format descriptions (primary/secondary page), "U"/"u" the same read from a map
 * file; "R"/"r" page revisions; keys ending in ".png" are images and other binary resources.
 */
public final class ResponseKind {

    private static char first(String key) {
        // A null or empty key gives character 0, which matches no kind.
        return key != null && key.length() > 0 ? key.charAt(0) : 0;
    }

    public static boolean isLayout(String kind) {
        char c = first(kind);
        return c == 'G' || c == 'T';
    }

    public static boolean isBinary(String kind) {
        // This tests the end of the key, not its first character, so "G.png" counts as binary and
        // as layout.
        return kind != null && kind.endsWith(".png");
    }

    public static boolean isDataSource(String kind) {
        char c = first(kind);
        return c == 'D' || c == 'd';
    }

    public static boolean isDataSourceUpdate(String kind) {
        char c = first(kind);
        return c == 'U' || c == 'u';
    }

    public static boolean isPrimaryType(String kind) {
        return first(kind) == 'R';
    }

    public static boolean isSecondaryType(String kind) {
        return first(kind) == 'r';
    }

    public static boolean isControl(String kind) {
        // A key ending in .png is never control, even when it starts with D, U, R or their lower
        // case.
        return !isBinary(kind) && (isDataSource(kind) || isDataSourceUpdate(kind)
            || isPrimaryType(kind) || isSecondaryType(kind));
    }

    /**
     * A secondary (shared) page is one whose key starts with a lower-case letter.
     */
    public static boolean usesSecondaryPage(String kind) {
        char c = first(kind);
        // Any lower-case first letter counts here, not only d, u and r.
        return c >= 'a' && c <= 'z';
    }

    /**
     * Known keys are the ones that are not tile keys: control keys and resources. Map files hold
     * lookup rules for known keys only.
     */
    public static boolean isKnown(String key) {
        return isControl(key) || isBinary(key);
    }
}
