package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The connection to the server: it takes its base URL from the server list (the first group of
 * type "server", one of its "host:port" entries), moves on to the group's next entry when a server
 * fails, and opens the HTTP connections the requests use. No address is built in: without a
 * server list there is no base URL and every request fails.
 */
public final class HttpConnector {
    public static final String DEFAULT_CHARSET = "UTF-8";

    private final ServerList servers;
    /** The entries of the group in use, in the order tried; null without a server list. */
    private String[] entries;
    private int current;
    private int failures;

    /** "http://host:port" of the server in use, or null when the list holds none. */
    public String baseUrl;
    /** Retries asked for by server replies (codes -210/-211), over all requests. */
    public int retryCount;
    /** Checksums of the server list and the server's auth data as last received; "" for none. */
    public String serverListCrc = "";
    public String serverAuthCrc = "";

    public HttpConnector(ServerList servers) {
        this.servers = servers;
        selectGroup();
    }

    /**
     * The status word of an error: the group in the high 16 bits, the code in the low 16.
     */
    public static int computeStatus(int group, int code) {
        // Only the high half of group and the low half of code survive: group 0x00020000 with code
        // -210 gives 0x0002FF2E.
        return (group & 0xFFFF0000) | (code & 0xFFFF);
    }

    public static HttpConnection open(String url) throws IOException {
        // A null or non-http URL means no server was chosen, so this fails before opening
        // anything.
        if (url == null || !url.startsWith("http")) {
            throw new IOException("No server for " + url);
        }
        // The third argument asks for timeout exceptions.
        return (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
    }

    /**
     * Opens a POST connection and sends body; the reply is then read from the connection.
     */
    public static HttpConnection open(String url, byte[] body) throws IOException {
        // On success, the caller owns the open connection and must close it. On failure, the
        // stream and the connection are both closed here.
        HttpConnection connection = open(url);
        OutputStream out = null;
        try {
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            out = connection.openOutputStream();
            out.write(body);
            out.close();
            // Cleared after closing so the handler does not close the stream a second time.
            out = null;
        } catch (IOException e) {
            if (out != null) {
                out.close();
            }
            connection.close();
            throw e;
        }
        return connection;
    }

    public final synchronized String getBaseUrl() {
        return this.baseUrl;
    }

    /**
     * Size of the buffer a request body is written through.
     */
    public final int getBufferSize() {
        return 1024;
    }

    /**
     * Sets what every request to the server carries.
     */
    public final void configure(HttpConnection connection) throws IOException {
        String platform = System.getProperty("microedition.platform");
        connection.setRequestProperty("User-Agent", "RouteGuide/" + (platform != null ? platform : "MIDP"));
        // Each request uses its own connection.
        connection.setRequestProperty("Connection", "close");
    }

    /**
     * Opens the reply body; a gzip-encoded reply is inflated.
     */
    public final InputStream openInput(HttpConnection connection) throws IOException {
        InputStream in = connection.openInputStream();
        String encoding = connection.getHeaderField("Content-Encoding");
        // Matched case-insensitively anywhere in the header value.
        if (encoding != null && encoding.toLowerCase().indexOf("gzip") >= 0) {
            in = new GzipInputStream(in);
        }
        return in;
    }

    /**
     * Reads the whole reply of a GET of url: its bytes on HTTP 200, otherwise null.
     */
    public final Object fetch(StringBuffer url) throws IOException {
        HttpConnection connection = open(url.toString());
        InputStream in = null;
        try {
            configure(connection);
            // Any status but 200 gives null; finally still closes the connection.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            in = openInput(connection);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            // Ends when read reports no bytes, such as -1 at the end of the inflated data.
            while ((n = in.read(chunk, 0, chunk.length)) > 0) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
            connection.close();
        }
    }

    /**
     * The server answered: it stays in use and its failure count starts again.
     */
    public final synchronized void notifyEmpty(String url) {
        // The url is not consulted; any answer resets the count.
        this.failures = 0;
    }

    /**
     * The server at url failed (HTTP code, or 0 for a broken reply): the next entry of the group
     * is used from now on. Returns true while the group holds an entry not yet tried since the
     * last answer, so the caller should send the request again.
     */
    public final synchronized boolean reportFailure(String url, int code) {
        if (this.entries == null || this.entries.length == 0) {
            return false;
        }
        // A stale url: the caller retries on the server now in use, and no failure is counted.
        if (this.baseUrl != null && url != null && !url.startsWith(this.baseUrl)) {
            // Another request already moved on from that server.
            return true;
        }
        // With three entries, the first two failures return true and the third returns false,
        // until notifyEmpty resets the count.
        this.failures++;
        // Wraps to the first entry after the last.
        this.current = (this.current + 1) % this.entries.length;
        this.baseUrl = toUrl(this.entries[this.current]);
        return this.failures < this.entries.length;
    }

    /**
     * Takes a new server list sent by the server (crc is its checksum), keeps it in the record
     * store and switches to it.
     */
    public final synchronized void save(String crc, StringCycle[] groups) {
        this.serverListCrc = crc;
        // The new list is in use even when there is no record store to keep it.
        this.servers.groups = groups;
        ByteStore store = ByteStore.getInstance();
        if (store != null) {
            store.saveServerList(this.servers);
        }
        // Switching starts again at the first entry with the failure count cleared.
        selectGroup();
    }

    /**
     * The server in use, URL-encoded for a query parameter.
     */
    public final synchronized String getEncoded() {
        StringBuffer buffer = new StringBuffer();
        IoUtils.appendUrlEncoded(getStoreKey(), buffer);
        return buffer.toString();
    }

    /**
     * The "host:port" entry of the server in use, "" when there is none.
     */
    public final synchronized String getStoreKey() {
        if (this.entries == null || this.entries.length == 0) {
            // getEncoded then encodes this empty text.
            return "";
        }
        return this.entries[this.current];
    }

    /**
     * Uses the first group of type 0 ("server"), or the first group when none has that type; the
     * group's cycle picks the entry to start with.
     */
    private void selectGroup() {
        this.entries = null;
        this.baseUrl = null;
        this.failures = 0;
        StringCycle[] groups = this.servers != null ? this.servers.groups : null;
        if (groups == null || groups.length == 0) {
            return;
        }
        StringCycle group = groups[0];
        // Without a group of type 0, the first group stays chosen.
        for (int i = 0; i < groups.length; i++) {
            if (groups[i].isModeZero()) {
                group = groups[i];
                break;
            }
        }
        java.util.Vector list = new java.util.Vector();
        java.util.Enumeration e = group.elements();
        while (e.hasMoreElements()) {
            Object entry = e.nextElement();
            // Duplicates are dropped, so each server counts only once toward the retry limit.
            if (!list.contains(entry)) {
                list.addElement(entry);
            }
        }
        if (list.size() == 0) {
            return;
        }
        this.entries = new String[list.size()];
        list.copyInto(this.entries);
        this.current = 0;
        this.baseUrl = toUrl(this.entries[0]);
    }

    private static String toUrl(String entry) {
        if (entry.startsWith("http://") || entry.startsWith("https://")) {
            return entry;
        }
        // Bare host:port entries get the http scheme.
        return "http://" + entry;
    }
}
