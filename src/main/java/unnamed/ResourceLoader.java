/*
 * Runnable that performs one HttpFetchTask. An HTTP task gets a connection from HttpConnector,
 * with the task's data as the body when present, and passes it to handleConnection. A task that is
 * neither HTTP nor a file reads its url as a bundled resource and passes it to handleStream
 * wrapped in a DataInputStream. Failures reach onError, and file tasks are left untouched here.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public final class ResourceLoader implements Runnable {

    private HttpFetchTask request;

    public ResourceLoader(HttpFetchTask task) {
        request = task;
    }

    // Opens the HTTP connection or the bundled resource and hands the result to the task
    public final void run() {
        InputStream readerStream;
        if (request.isHttp()) {
            HttpConnection httpConnection = null;
            try {
                byte[] binaryBody;
                if ((binaryBody = request.data) == null)
                    httpConnection = HttpConnector.open(request.url);
                else
                    httpConnection = HttpConnector.open(request.url, binaryBody);
            } catch (IOException inputOutputException) {
                if (httpConnection != null) {
                    try {
                        httpConnection.close();
                    } catch (IOException ignoredException) {}
                }
                request.onError(inputOutputException);
                // Returning here keeps handleConnection from running after onError has been
                // called.
                return;
            }
            request.handleConnection(httpConnection);
        } else if (!request.isFile()) {
            // getResourceAsStream gives null for a missing resource, which becomes a File not
            // found error on the task.
            if ((readerStream = getClass().getResourceAsStream(request.url)) != null) {
                request.handleStream(new DataInputStream(readerStream));
            } else {
                request.onError(new IOException("File not found"));
            }
        }
    }

    /**
     * Opens a resource bundled with the program; a missing one throws IOException.
     */
    public static InputStream openResource(String path) throws IOException {
        // Same lookup as run, but a missing resource throws instead of being reported to a task.
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("Resource not found: " + path);
        }
        return in;
    }
}
