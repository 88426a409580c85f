package unnamed;

/**
 * The clips of one spoken phrase, in order, and how many of them are the phrase proper (the rest
 * is the trailing signal).
 */
public final class MediaSource {

    public final String[] sources;

    /**
     * sources[index] onward form the trailing signal.
     */
    public final int index;

    public MediaSource(String[] sources, int index) {
        this.sources = sources;
        this.index = index;
    }
}
