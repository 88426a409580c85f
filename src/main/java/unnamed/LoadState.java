package unnamed;

/**
 * Progress of loading a page's resources: whether requests are still being queued, how many
 * resources there are in all and how many are done.
 */
public final class LoadState {

    /** True while the loader is still queuing requests. */
    public boolean loading;

    private int total;

    private int done;

    public final synchronized void setTotal(int total) {
        this.total = total;
        // A new total starts the count over.
        this.done = 0;
    }

    /** Counts n more resources as done. */
    public final synchronized void advance(int n) {
        done += n;
        // done never passes total: advancing 5 of 4 shows "4/4".
        if (done > total) {
            done = total;
        }
    }

    /** True once queuing is over and every resource is done. */
    public final synchronized boolean isDone() {
        // A total of 0 is done as soon as queuing stops.
        return !loading && done >= total;
    }

    /** The count shown while loading, "done/total". */
    public final synchronized String toString() {
        return done + "/" + total;
    }

}
