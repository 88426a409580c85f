/*
 * Fetches one tile's data in the background: execute appends the path to the shared connector's
 * base URL and stores what fetch returns, and onFinished hands that result to the TileIndex under
 * the request code.
 */
package unnamed;

public final class DataRequest extends BackgroundTask {

    private int requestCode;

    private String path;

    private Object result;

    private HttpConnector connector;

    private TileIndex callback;

    public DataRequest(final int priority, final int requestCode, final String url, final TileIndex reference) {
        super(priority);
        this.requestCode = requestCode;
        this.path = url;
        this.connector = NavigationSettings.getInstance().store;
        this.callback = reference;
    }

    public final void onFinished() {
        super.onFinished();
        // The cast expects fetch to have returned a byte array; a null result passes through as
        // null.
        this.callback.setTileData(this.requestCode, (byte[]) this.result);
    }

    public final void execute() throws Exception {
        final StringBuffer urlBuilder = new StringBuffer(this.connector.getBaseUrl());
        urlBuilder.append(this.path);
        this.result = this.connector.fetch(urlBuilder);
    }
}
