package unnamed;

/**
 * Tags of the sections of a mini-map file.
 */
public final class MapTags {
    public static final int ORIGO = 1;
    public static final int SCALE = 2;

    /**
     * Only SCALE counts; ORIGO and any other tag give false.
     */
    public static boolean isScale(int tag) {
        return tag == SCALE;
    }
}
