/*
 * Runs a background thread that processes server messages in pairs of a KeyEvent and its byte
 * payload. Producers call enqueue and then wakeUp. The run loop moves pairs from the incoming
 * queue to a pending queue under the incoming queue's monitor, handles each pending pair, and
 * waits on a static lock when idle. Each pair is routed by its kind: binary data is cached,
 * control data selects a data source or a page, and layout data is parsed (gunzipped if needed),
 * turned into scaled nodes or version-checked, then handed to the session.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ResponseWorker implements Runnable {
    private static boolean running;
    private MessageQueue incoming;
    private MessageQueue pending;
    public DataSource dataSource;
    private SessionController session;
    private LayoutHelper layoutHelper;
    /**
     * Static, so it is shared by every worker, and wakeUp notifies all workers waiting on it.
     */
    private static Object lock;
    
    public ResponseWorker(final SessionController session, final LayoutHelper layoutHelper) {
        this.session = session;
        this.layoutHelper = layoutHelper;
        this.incoming = new MessageQueue();
        this.pending = new MessageQueue();
        // The thread starts before the constructor returns, finds both queues empty, and waits on
        // the lock.
        final Thread thread = new Thread(this);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }
    
    public final void wakeUp() {
        try {
            // With nothing queued there is no notification. Any exception in this method is
            // ignored.
            if (this.incoming.count <= 0 && this.pending.count <= 0) {
                return;
            }
            synchronized (ResponseWorker.lock) {
                ResponseWorker.lock.notifyAll();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Both elements are added under one lock, so each event is always directly followed by its
     * data. drainIncoming and processNext rely on this when they take two elements at a time.
     */
    public final void enqueue(final KeyEvent event, final byte[] data) {
        synchronized (this.incoming) {
            this.incoming.add(event);
            this.incoming.add(data);
        }
    }
    
    // moves queued (event, data) pairs from the incoming queue to the pending queue
    private void drainIncoming() {
        if (this.incoming.count <= 0) {
            return;
        }
        synchronized (this.incoming) {
            // Moves only complete pairs; a lone trailing element stays queued.
            while (this.incoming.count > 1) {
                this.pending.add((KeyEvent)this.incoming.take());
                this.pending.add((byte[])this.incoming.take());
            }
        }
    }
    
    public final void run() {
        while (ResponseWorker.running) {
            try {
                do {
                    this.drainIncoming();
                    while (this.pending.count > 1) {
                        this.processNext();
                        Thread.yield();
                    }
                    // Discards any odd element left after all complete pairs are handled.
                    this.pending.clear();
                } while (this.incoming.count > 1);
                synchronized (ResponseWorker.lock) {
                    try {
                        // Checked again with the lock held, where wakeUp notifies, so a pair queued
                        // since the loop's check is not left waiting.
                        if (this.incoming.count <= 1) {
                            ResponseWorker.lock.wait();
                        }
                    }
                    catch (Exception ex) {}
                }
            }
            catch (Exception ex) {
                // Any exception escaping processing drops every queued pair and reports to the
                // session, after which the loop carries on.
                this.pending.clear();
                this.incoming.clear();
                this.session.onProcessingError();
            }
        }
    }
    
    /**
     * Checks run in order: binary kinds, then control kinds. After that, events the session does
     * not report as cached, and kinds other than layout, are skipped. A layout that fails to parse
     * is reported through FallbackHandler twice, once as a failure and once as an error display.
     */
    private void processNext() {
        final KeyEvent event = (KeyEvent)this.pending.take();
        final byte[] data = (byte[])this.pending.take();
        final String kind;
        if (ResponseKind.isBinary(kind = event.getKind())) {
            this.session.cacheBytes(kind, data);
            return;
        }
        if (ResponseKind.isControl(kind)) {
            if (ResponseKind.isDataSource(kind) || ResponseKind.isDataSourceUpdate(kind)) {
                final DataSource source = new DataSource();
                if (source.parse(new BitStream(data), null)) {
                    this.session.requestFile(source, kind);
                }
            }
            else {
                this.session.selectPage((int)new BitStream(data).readUnsignedInt(), kind);
            }
            return;
        }
        if (!this.session.isCached(event)) {
            return;
        }
        if (!ResponseKind.isLayout(kind)) {
            return;
        }
        Response response = null;
        try {
            response = this.parseResponse(data, event);
        }
        catch (Exception ex) {
            response = null;
        }
        if (response != null) {
            // Mode 1 builds nodes with the current data source, releases the response, fits curves
            // and scales the nodes. Other modes compare versions instead.
            if (event.mode == 1) {
                final Vector nodes = response.buildNodes(this.dataSource);
                response.release();
                buildCurves(nodes);
                scaleNodes(nodes, response);
            }
            else {
                final int version = this.session.getInt(event.category, response.getId());
                // A stored version of 0 accepts any response. Otherwise a different version is
                // reported as a mismatch and the response is not enqueued. Example: stored 3 with
                // response 4 is rejected, while stored 0 with response 4 is accepted.
                if (response.version != version && version != 0) {
                    final String name = this.session.getString(event.category, event.type);
                    final String category = response.request.category;
                    new FallbackHandler(this.session).handleVersionMismatch(name, kind, category);
                    return;
                }
            }
            this.session.enqueueResponse(response);
            return;
        }
        new FallbackHandler(this.session).handleFailure(event);
        new FallbackHandler(this.session).showError();
    }
    
    /**
     * Returns null when decompression or parsing fails. Data shorter than two bytes makes the
     * header check throw, which processNext catches and treats as a parse failure.
     */
    private Response parseResponse(final byte[] data, final KeyEvent request) {
        final Response response = new Response();
        response.request = request;
        byte[] payload = data;
        // 0x1F8B: gzip header
        if ((data[0] << 8 & 0xFF00 | (data[1] & 0xFF)) == 8075) {
            try {
                payload = gunzip(data);
            }
            catch (IOException ex) {
                return null;
            }
        }
        return response.parse(new BitStream(payload), this.dataSource) ? response : null;
    }
    
    /**
     * Reads one byte per call into a buffer that starts at 1024 bytes and doubles whenever the
     * next write would reach its end, then copies the n bytes read into an array of exact size.
     * Example: after 1023 bytes, n+1 reaches 1024 and the buffer grows to 2048.
     */
    private static byte[] gunzip(final byte[] compressed) throws IOException {
        final GzipInputStream gzipInputStream = new GzipInputStream(new ByteArrayInputStream(compressed));
        byte[] array = new byte[1024];
        int n = 0;
        int read;
        while ((read = gzipInputStream.read(array, n, 1)) != -1) {
            if ((n += read) + 1 >= array.length) {
                final byte[] grown = new byte[array.length << 1];
                System.arraycopy(array, 0, grown, 0, array.length);
                array = grown;
            }
        }
        final byte[] result = new byte[n];
        System.arraycopy(array, 0, result, 0, n);
        return result;
    }
    
    /**
     * Only type -2 nodes with at least six coordinates, that is three x,y points, get a curve. A
     * build that throws leaves the node's curve null.
     */
    private static void buildCurves(final Vector nodes) {
        for (int i = 0; i < nodes.size(); ++i) {
            final LayoutNode node = (LayoutNode)nodes.elementAt(i);
            if (node.type == -2 && node.children.length >= 6) {
                final int[] children = node.children;
                final int length = children.length;
                final int count;
                // a closed path repeats its first point at the end; leave that point out
                if (children[0] == children[length - 2] && children[1] == children[length - 1]) {
                    count = length - 2;
                }
                else {
                    count = length;
                }
                CurveBuilder curve = new CurveBuilder(children, 0, count);
                try {
                    curve.build();
                }
                catch (Exception ex) {
                    curve = null;
                }
                node.curve = curve;
            }
        }
    }
    
    /**
     * Skips type -3 nodes. Each bound and each child coordinate is multiplied by scale, truncated
     * to int and shifted by an offset: offsets[0] goes to top, bottom and each x, and offsets[1]
     * to left, right and each y. The sum is a long, so the offset can push it outside the int
     * range, where it is pinned one step inside the range before the cast. Example: 2,000,000,000
     * plus 1,000,000,000 becomes 2147483646.
     */
    private static void scaleNodes(final Vector nodes, final Response response) {
        final float scale = response.scale;
        final long[] origin = response.offsets;
        for (int i = 0; i < nodes.size(); ++i) {
            final LayoutNode node = (LayoutNode)nodes.elementAt(i);
            if (node.type != -3) {
                long topValue = (int)(node.top * scale) + origin[0];
                long bottomValue = (int)(node.bottom * scale) + origin[0];
                long leftValue = (int)(node.left * scale) + origin[1];
                long rightValue = (int)(node.right * scale) + origin[1];
                if (topValue < -2147483648L) {
                    topValue = -2147483647L;
                }
                if (leftValue < -2147483648L) {
                    leftValue = -2147483647L;
                }
                if (bottomValue > 2147483647L) {
                    bottomValue = 2147483646L;
                }
                if (rightValue > 2147483647L) {
                    rightValue = 2147483646L;
                }
                // setBounds takes left, top, right and bottom, in that order.
                node.setBounds((int)leftValue, (int)topValue, (int)rightValue, (int)bottomValue);
                final int[] children = node.children;
                for (int k = 0; k < children.length; k += 2) {
                    long x = (int)(children[k] * scale) + origin[0];
                    long y = (int)(children[k + 1] * scale) + origin[1];
                    if (x < -2147483648L) {
                        x = -2147483647L;
                    }
                    if (y < -2147483648L) {
                        y = -2147483647L;
                    }
                    if (x > 2147483647L) {
                        x = 2147483646L;
                    }
                    if (y > 2147483647L) {
                        y = 2147483646L;
                    }
                    children[k] = (int)x;
                    children[k + 1] = (int)y;
                }
                nodes.setElementAt(node, i);
            }
        }
    }
    
    static {
        // The run loop continues only while this flag is set.
        ResponseWorker.running = true;
        ResponseWorker.lock = new Object();
    }
}
