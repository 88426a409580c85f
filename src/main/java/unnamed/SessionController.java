/*
 * Coordinates page data for a view between callers and one worker thread started by the
 * constructor. Callers queue work through enqueue, enqueueResponse and submitData. The worker
 * sleeps on wakeLock until woken, moves each queue's contents to a private queue under that
 * queue's lock, runs the request handlers, loads tiles for the submitted data and id, and applies
 * responses to TileCache tiles, telling the LayerManager listener of changes. Two page slots, A
 * and B, pair a pending DataSource with urlA or urlB, and tryActivate makes a slot's page current
 * only when every slot whose url is set holds a page.
 */
package unnamed;

import java.util.Hashtable;

public final class SessionController implements Runnable {

    public DataSource currentPage = null;
    private DataSource pendingPageA = null, pendingPageB = null;
    private int indexA = 0, indexB = 0;
    /**
     * Static, so the loop flag and the wake lock are shared by every instance and its worker
     * thread.
     */
    private static boolean running = true;
    private static Object wakeLock = new Object();
    public ContentStore fetcher;
    private ResponseWorker responseWorker;
    private LayerManager listener;
    private NavigationSettings settings;
    public TileCache renderer;
    private FinishableTask navigator;
    private MessageQueue incoming, processing;
    public int mode = 1;
    private boolean autoRefresh = false;
    public boolean pendingFlush = false;
    private boolean forceRedraw = false;
    private int[] pendingData = null;
    /**
     * One-element array that is both the lock and the mailbox for the submitted id; fetchPending
     * takes the id and writes -1 back, so each id is handed to the worker once.
     */
    private int[] pendingIndex = new int[1];
    private int[] currentData = null;
    /**
     * -1 means the worker has no id to load tiles for.
     */
    private int currentIndex = -1;
    private volatile boolean dataReady = false;
    private MessageQueue pendingRequests = new MessageQueue();
    private MessageQueue requestsToRun = new MessageQueue();
    private static int stringCount;
    private static String[] stringTable;
    private Hashtable byteCache = new Hashtable();
    private String urlA = null, urlB = null;

    public SessionController(LayoutHelper layoutHelper, FinishableTask navigator) {
        processing = new MessageQueue();
        incoming = new MessageQueue();
        responseWorker = new ResponseWorker(this, layoutHelper);
        fetcher = new ContentStore(responseWorker, this);
        renderer = new TileCache(this, fetcher);
        this.navigator = navigator;
        // The string table is static, so each construction empties it, and indexes handed out
        // earlier no longer resolve to their strings.
        stringTable = new String[64];
        stringCount = 0;
        // The worker starts here and first blocks in waitForData, so nothing is processed until a
        // wake-up.
        Thread thread = new Thread(this);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }

    public final void setListener(LayerManager listener) {
        this.listener = listener;
        renderer.listener = this.listener;
    }

    public final void setRequestFilter(UploadBatcher requestFilter) {
        fetcher.eventListener = requestFilter;
    }

    public final void setResponseHandler(ResponseHandler handler) {
        fetcher.progressListener = handler;
    }

    public final void setSuspended(boolean suspended) {
        fetcher.open(suspended);
    }

    /**
     * Slot state 0 means free; without a current page every index counts as free.
     */
    public final boolean isSlotFree(int index) {
        if (currentPage != null) {
            return currentPage.getSlotState(index) == 0;
        }
        return true;
    }

    /**
     * Any exception from the flush or from the listener's begin is swallowed, so start never
     * throws.
     */
    public final void start() {
        try {
            fetcher.flush();
            fetcher.eventListener.begin();
        } catch (Exception e) {
            // no action
        }
    }

    /**
     * autoRefresh also gates notifyIfReady, so while it is off, enqueued requests and responses do
     * not wake the worker.
     */
    public final void setAutoRefresh(boolean enabled) {
        autoRefresh = enabled;
        if (autoRefresh) {
            fetcher.eventListener.wakeIfQueued();
        }
    }

    public final void refreshIfIdle() {
        if (!fetcher.isOffline()) {
            fetcher.eventListener.wakeIfQueued();
        }
    }

    public final void setState(NavigationSettings state) {
        this.settings = state;
        settings.setPanel(this);
    }

    /**
     * Clears the renderer's columns for the current page, then the fetcher, which is cleared even
     * when no page is current.
     */
    public final void updateAll() {
        if (currentPage != null) {
            for (int col = 0; col < currentPage.tileCount; col++) {
                renderer.clearColumn(col);
            }
        }
        fetcher.clear();
    }

    /**
     * When a slot with a url still lacks its page, the pending pages are requested instead and
     * nothing switches; otherwise the worker is woken.
     */
    public final void switchPage(boolean usePageB) {
        if (!tryActivate(usePageB)) {
            requestPending();
            return;
        }
        notifyIfReady();
    }

    /**
     * Applies the query as the renderer's filter, then requests the column mapped from layer 1.
     */
    public final void navigateTo(String query) {
        renderer.setFilter(query);
        requestItem(1);
    }

    public final void setMode(int view) {
        mode = view;
        requestAll();
    }

    public final void requestUrl(String url) {
        (new FallbackHandler(this)).openUrl(url);
    }

    /**
     * Returns null when no tile has this name.
     */
    public final String getString(String tileName, int col) {
        String value = null;
        TileLayer tile = renderer.getTile(tileName);
        if (tile != null) {
            value = tile.getParamString(col);
        }
        return value;
    }

    /*
     * Sets data ready for the background thread to process
     */
    public final void submitData(int[] data, int id) {
        // The data and index are stored first and the flag is set with the lock held, so a
        // worker not yet waiting sees the flag, skips the wait and takes this data.
        pendingData = data;
        synchronized (pendingIndex) {
            pendingIndex[0] = id;
        }
        try {
            synchronized (wakeLock) {
                dataReady = true;
                wakeLock.notifyAll();
            }
        } catch (Exception e) {
            // no action
        }
    }

    // Background loop: waits for a wake-up, then works through queued requests and responses until idle
    public final void run() {
        // Worked case: after submitData(d, 5) the worker wakes and fetchPending sets currentIndex
        // to 5. The first pass loads tiles for 5, and the closing fetchPending writes -1, so the
        // loop ends unless responses are still queued or another id has arrived.
        while (running) {
            waitForData();
            // Cleared before the data is taken, so a submission made during this round sets it
            // again and the next wait returns at once.
            dataReady = false;
            fetchPending();
            try {
                do {
                    processRequests();
                    processResponses();
                    fetchPending();
                    Thread.yield();
                } while (incoming.count > 0 || (currentData != null && currentIndex != -1));
                // pendingFlush is not cleared here, so while it is set, each round ends with a
                // view-tile load of the last submitted data.
                if (pendingFlush) {
                    renderer.loadViewTiles(currentData);
                }
            } catch (Exception e) {
                // no action
            }
        }
    }

    /**
     * Handlers are moved out under the lock and run without it, so handlers enqueued meanwhile
     * wait for the next pass instead of blocking their callers.
     */
    private void processRequests() {
        synchronized(pendingRequests) {
            while (pendingRequests.count > 0) {
                requestsToRun.add((FallbackHandler) pendingRequests.take());
            }
        }
        FallbackHandler handler;
        while (requestsToRun.count > 0) {
            handler = (FallbackHandler) requestsToRun.take();
            handler.execute();
        }
        // Tiles are loaded for the current id on every pass that still has one, and the reply
        // worker is then woken.
        if (currentData != null && currentIndex != -1) {
            renderer.loadTiles(currentData, currentIndex, forceRedraw);
            responseWorker.wakeUp();
        }
    }

    /**
     * A notify sent before wait is entered is only caught through dataReady, which is checked
     * again with the lock held.
     */
    private void waitForData() {
        try {
            if (dataReady) {
                return;
            } else {
                synchronized (wakeLock) {
                    if (!dataReady) {
                        wakeLock.wait();
                    }
                }
            }
        } catch (Exception e) {
            // no action
        }
    }

    /**
     * pendingData is never reset, so currentData keeps the last submitted array after its id has
     * been used.
     */
    private void fetchPending() {
        if (pendingData != null) {
            synchronized (pendingData) {
                currentData = pendingData;
            }
        }
        synchronized (pendingIndex) {
            currentIndex = pendingIndex[0];
            pendingIndex[0] = -1;
        }
    }

    /**
     * The reply worker failed: pending requests are dropped and the current page requested again.
     */
    public final void onProcessingError() {
        fetcher.clear();
        requestAll();
    }

    public final void enqueue(FallbackHandler handler) {
        synchronized(pendingRequests) {
            pendingRequests.add(handler);
        }
        notifyIfReady();
    }

    private void requestItem(int index) {
        if (currentPage != null) {
            new FallbackHandler(this).loadColumn(currentPage.layerToIndex(index));
        }
    }

    public final void requestAll() {
        if (currentPage != null) {
            for (int col = 0; col < currentPage.tileCount; col++) {
                (new FallbackHandler(this)).loadColumn(col);
            }
        }
    }

    public final void requestCurrent() {
        if (currentPage != null) {
            (new FallbackHandler(this)).loadCurrent();
        }
    }

    public final void requestIndex(int index) {
        if (currentPage != null) {
            int id = currentPage.layerToIndex(index);
            (new FallbackHandler(this)).loadId(id);
        }
    }

    public final boolean isCached(KeyEvent key) {
        return renderer.isTileVisible(key);
    }

    public final void enqueueResponse(Response entry) {
        synchronized (incoming) {
            incoming.add(entry);
        }
        notifyIfReady();
    }

    /**
     * Same handoff as processRequests: responses move to the processing queue under the incoming
     * lock, so enqueueResponse waits only for the move.
     */
    private void drainIncoming() {
        synchronized (incoming) {
            while (incoming.count > 0) {
                processing.add((Response) incoming.take());
            }
        }
    }

    private void processResponses() {
        drainIncoming();
        // A response whose tile is gone is skipped. One whose key is no longer visible removes the
        // tile, tells the listener and skips the refresh. Others are handled by key mode: 0 as
        // cached texts, 1 as fetched geometry, and any other mode is ignored.
        while (processing.count > 0) {
            Response response = (Response) processing.take();
            KeyEvent assetKey = response.request;
            TileLayer tile = renderer.getTile(assetKey.category);
            if (tile != null) {
                if (!renderer.isTileVisible(assetKey)) {
                    renderer.removeTile(tile.name);
                    if (listener != null) {
                        listener.remove(tile.owner);
                    }
                    continue;
                } else {
                    // The tile's counts are copied into the response before it is handled or
                    // passed to the listener.
                    response.offsetX = tile.importantCount;
                    response.offsetY = tile.paramCount;
                    tile.updateStamp(response.stamp);
                    switch (assetKey.mode) {
                        case 0:
                            handleCached(tile, assetKey, response);
                            break;
                        case 1:
                            handleFetched(tile, assetKey, response);
                            break;
                        default:
                            break;
                    }
                }
            }
            fetcher.refresh();
        }
        responseWorker.wakeUp();
    }

    /**
     * With the type's mask bit set, only the geometry request is cleared. Otherwise the data is
     * stored once per type, and the listener gets notifyResponse for an unflagged tile or
     * notifyChange for a flagged one.
     */
    private void handleFetched (TileLayer tile, KeyEvent key, Response record) {
        if (!tile.isMaskBitSet(key.type)) {
            if (!tile.isGeometryLoaded(key.type)) {
                tile.markLoaded(key.type);
                tile.setData(key.type, record.version);
                if (listener != null) {
                    if (!tile.flagged) {
                        listener.notifyResponse(record);
                    } else {
                        listener.notifyChange(record);
                    }
                }
            }
        } else {
            tile.clearGeometryRequest(key.type);
        }
        // A finished tile is updated with every option off; an unfinished, unflagged one is
        // updated only once all its geometry is in, and then with forceRedraw.
        if (tile.isFinished()) {
            renderer.updateTile(tile, false, false, false);
        } else if (tile.allGeometryLoaded() && !tile.flagged) {
            renderer.updateTile(tile, true, forceRedraw, false);
        }
    }

    /**
     * Returns 0 when no tile has this name, the same as a stored 0.
     */
    public final int getInt(String tileName, int col) {
        TileLayer tile = renderer.getTile(tileName);
        if (tile != null) {
            return tile.getParamValue(col);
        }
        return 0;
    }

    /**
     * Mirrors handleFetched for texts: once every type is cached, the listener receives the tile's
     * nodes and the tile is reset.
     */
    private void handleCached(TileLayer tile, KeyEvent key, Response record) {
        if (!tile.isMaskBitSet(key.type)) {
            tile.markCached(key.type);
            tile.setResponse(record, key.type);
        } else {
            tile.clearTextsRequest(key.type);
        }

        if (tile.allCached()) {
            if (listener != null) {
                listener.notifyChange(tile.nodes);
            }
            tile.reset();
        }

    }

    /**
     * Without autoRefresh or a current page, queued work stays queued until submitData or another
     * wake-up.
     */
    private void notifyIfReady() {
        if (autoRefresh && currentPage != null) {
            try {
                synchronized (wakeLock) {
                    dataReady = true;
                    wakeLock.notifyAll();
                }
            } catch (Exception e) {
                // no action
            }
        }
    }

    /**
     * Linear search by compareTo, then append; the table doubles when full. Example: on an empty
     * table "a" gives 0, "b" gives 1 and "a" again gives 0, and a 65th distinct string grows the
     * table from 64 slots to 128.
     */
    public static int internString(String value) {
        int idx = 0;
        while (idx < stringCount) {
            if (idx < stringTable.length && stringTable[idx] != null && stringTable[idx].compareTo(value) == 0) {
                return idx;
            }
            idx++;
        }
        if (stringCount >= stringTable.length) {
            String[] newTable = new String[stringTable.length << 1];
            System.arraycopy(stringTable, 0, newTable, 0, stringTable.length);
            stringTable = newTable;
        }
        stringTable[stringCount] = value;
        stringCount++;
        return stringCount - 1;
    }

    /**
     * Bounds are checked against the capacity, not the count, so an index not yet used returns
     * null.
     */
    public static String lookupString(int index) {
        if (index > -1 && index < stringTable.length) {
            return stringTable[index];
        }
        return null;
    }

    /**
     * Removing the entry means each cached array is returned only once; a miss on a binary key
     * starts a fetch but still returns null this time.
     */
    public final byte[] takeCachedBytes(String key) {
        byte[] data = (byte[]) byteCache.remove(key);
        if (data == null && ResponseKind.isBinary(key)) {
            (new FallbackHandler(this)).fetchBytes(key);
        }
        return data;
    }

    /**
     * Hashtable rejects a null key or value with an exception, which is swallowed, so such a call
     * stores nothing.
     */
    public final void cacheBytes(String key, byte[] data) {
        try {
            byteCache.put(key, data);
        } catch (Exception e) {
            // no action
        }
    }

    /**
     * Loads the page through a request while a page is current, otherwise stores it as pending.
     */
    public final void requestFile(DataSource page, String type) {
        if (currentPage != null) {
            (new FallbackHandler(this)).loadPage(page, ResponseKind.usesSecondaryPage(type));
        } else {
            setPendingPage(page, ResponseKind.usesSecondaryPage(type));
        }
    }

    /**
     * Sets pendingPageA or pendingPageB, then tries to activate pendingPageA.
     */
    public final void setPendingPage(DataSource page, boolean usePageB) {
        if (!usePageB) {
            pendingPageA = page;
        } else {
            pendingPageB = page;
        }
        // Activation always targets slot A here, whichever slot was filled.
        tryActivate(false);
    }

    /**
     * Primary types use slot A, secondary types slot B, and other types only refresh. Example:
     * with indexA 3 and revision 4, pending page A is dropped, request(false, true, false, urlA)
     * is made and indexA becomes 4. The same revision with a page already held requests nothing.
     */
    public final void selectPage(int revisionId, String type) {
        if (ResponseKind.isPrimaryType(type)) {
            fetcher.touch(type, revisionId);
            if (pendingPageA == null || revisionId != indexA) {
                pendingPageA = null;
                fetcher.request(false, revisionId != indexA, false, urlA);
            }
            indexA = revisionId;
        } else if (ResponseKind.isSecondaryType(type)) {
            fetcher.touch(type, revisionId);
            if (pendingPageB == null || revisionId != indexB) {
                pendingPageB = null;
                fetcher.request(true, revisionId != indexB, false, urlB);
            }
            indexB = revisionId;
        }
        fetcher.refresh();
    }

    /**
     * Example: with urlA set, urlB null and page A pending, activation goes ahead; with urlB also
     * set and no page B, it returns false and changes nothing.
     */
    private boolean tryActivate(boolean usePageB) {
        if ((pendingPageA == null && urlA != null) || (pendingPageB == null && urlB != null)) {
            return false;
        }
        if (usePageB) {
            currentPage = pendingPageB;
        } else {
            currentPage = pendingPageA;
        }
        responseWorker.dataSource = currentPage;
        renderer.setGrid(currentPage);
        requestAll();
        if (listener != null) {
            listener.notifyChange(currentPage);
            // The navigator is finished only when a listener is set.
            navigator.finish();
        }
        if (settings != null) {
            settings.applyPanelSettings();
        }
        return true;
    }

    /**
     * For each set url, the slot's index is reset from the fetcher's length and the entry is
     * registered. When the slot's page is missing, a request is made with the last flag true.
     */
    public final void requestPending() {
        if (urlA != null) {
            indexA = fetcher.getFileLength(false, urlA);
            fetcher.addEntry(false, urlA);
            if (pendingPageA == null) {
                fetcher.request(false, false, true, urlA);
            }
        }
        if (urlB != null) {
            indexB = fetcher.getFileLength(true, urlB);
            fetcher.addEntry(true, urlB);
            if (pendingPageB == null) {
                fetcher.request(true, false, true, urlB);
            }
        }
        fetcher.refresh();
    }

    public final void setUrls(String urlA, String urlB) {
        this.urlA = urlA;
        this.urlB = urlB;
    }

    public final void refreshUrls(boolean forceForeground, boolean withItems) {
        if (urlA != null) {
            fetcher.request(false, forceForeground, withItems, urlA);
        }
        if (urlB != null) {
            fetcher.request(true, forceForeground, withItems, urlB);
        }
        fetcher.refresh();
    }

    /**
     * Ignored while no page is current; setActive and scrollTo follow the same rule.
     */
    public final void setShowing(boolean showing) {
        if (currentPage == null) {
            return;
        }
        currentPage.setShowing(showing);
    }

    public final void setActive(boolean active) {
        if (currentPage == null) {
            return;
        }
        currentPage.setActive(active);
    }

    public final void scrollTo(int scrollTo) {
        if (currentPage == null) {
            return;
        }
       currentPage.scrollTo(scrollTo);
    }
}
