package unnamed;

/**
 * One page or resource request for the session: each load call records what to do and queues
 * the handler on the SessionController, whose thread runs execute(). The failure handlers act at
 * once, since they are called from the reply worker.
 */
public final class FallbackHandler {
    /**
     * All actions share the fields below, so a later load call before execute replaces the
     * arguments of the earlier one.
     */
    private static final int NONE = 0, URL = 1, COLUMN = 2, CURRENT = 3, ID = 4, PAGE = 5, BYTES = 6;
    private SessionController session;
    private int action = NONE;
    private int value;
    private String name;
    private DataSource page;
    private boolean secondary;

    public FallbackHandler(SessionController session) {
        this.session = session;
    }

    private void queue(int action) {
        // The action is recorded before queuing, so execute finds it set when the session runs it.
        this.action = action;
        this.session.enqueue(this);
    }

    /** Fetches a resource named by a link, e.g. an image of a map item. */
    public final void openUrl(String url) {
        this.name = url;
        queue(URL);
    }

    /** Drops the tiles of a column so the next load fetches them again. */
    public final void loadColumn(int column) {
        this.value = column;
        queue(COLUMN);
    }

    /** Asks again for the slots of the current view that were requested but never arrived. */
    public final void loadCurrent() {
        queue(CURRENT);
    }

    /** Requests the missing slots of every tile of a column. */
    public final void loadId(int column) {
        this.value = column;
        queue(ID);
    }

    public final void loadPage(DataSource page, boolean secondary) {
        this.page = page;
        this.secondary = secondary;
        queue(PAGE);
    }

    public final void fetchBytes(String key) {
        this.name = key;
        queue(BYTES);
    }

    /**
     * The texts of a tile do not belong to its cached geometry: the geometry is dropped from the
     * caches and the tile is requested again.
     */
    public final void handleVersionMismatch(String name, String kind, String category) {
        System.out.println("version mismatch " + kind + " for " + name);
        // name and category may each be null; each is skipped when missing.
        if (name != null) {
            this.session.fetcher.evict(name);
        }
        if (category != null) {
            this.session.renderer.refreshTile(category);
        }
    }

    /** A reply that could not be parsed is removed from the caches. */
    public final void handleFailure(KeyEvent event) {
        this.session.fetcher.evict(event.getKey());
    }

    public final void showError() {
        System.out.println("map data error");
        // The loading indicator is turned off only when a progress listener is set.
        if (this.session.fetcher.progressListener != null) {
            this.session.fetcher.progressListener.setLoading(false);
        }
    }

    public final void execute() {
        switch (this.action) {
            case URL:
            case BYTES:
                // A link and a byte key are fetched the same way: the name serves as both key
                // values of the event.
                this.session.fetcher.fetch(this.name, new KeyEvent(this.name, this.name), null);
                // Issued after the fetch is queued.
                this.session.fetcher.refresh();
                break;
            case COLUMN:
                this.session.renderer.clearColumn(this.value);
                break;
            case CURRENT:
                this.session.renderer.clearAll();
                break;
            case ID:
                this.session.renderer.refreshColumn(this.value);
                break;
            case PAGE:
                this.session.setPendingPage(this.page, this.secondary);
                break;
            default:
                break;
        }
    }
}
