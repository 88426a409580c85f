package unnamed;

/**
 * Content ids that must not be cached or served by map files: the page revision keys, which
 * change under the same id.
 */
public final class ContentKeys {

    /**
     * True for an id of either response kind.
     */
    public static boolean isReserved(String contentId) {
        return ResponseKind.isPrimaryType(contentId) || ResponseKind.isSecondaryType(contentId);
    }
}
