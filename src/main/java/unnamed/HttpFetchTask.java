/*
 * Handles one HTTP fetch for a scheduler: onLoaded stores the connection and stream and posts the
 * task to the scheduler, and run checks the response code. A 3xx with a location header rewrites
 * url and resubmits the task. Otherwise run hands the stream to readStream or, with no stream, to
 * handleNoData. An exception from those steps goes to onFailure. The finally block closes and
 * clears connection and stream whatever the outcome, so a resubmitted task starts with neither.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public abstract class HttpFetchTask extends ResourceRequest implements Runnable {
    private final ResourceLoader2 scheduler;
    private HttpConnection connection;
    private InputStream inputStream;

    public HttpFetchTask(ResourceLoader2 scheduler, String url) {
        super(url, false);
        this.scheduler = scheduler;
    }

    public final void onLoaded(HttpConnection connection, InputStream inputStream) {
        this.connection = connection;
        this.inputStream = inputStream;
        scheduler.post(this);
    }

    /**
     * The exception itself is dropped; only the subclass failure hook learns of it.
     */
    public final void onError(Exception e) {
        onFailure(scheduler);
    }

    public final void run() {
        int redirect = 0;
        DataInputStream stream = null;
        try {
            if (this.connection != null) {
                int responseCode;
                // A 200 response replaces any stream given to onLoaded with the connection's own
                // data stream; other codes outside the redirect case keep the given stream, or
                // fall to handleNoData if it is null.
                if ((responseCode = this.connection.getResponseCode()) == HttpConnection.HTTP_OK) {
                    this.inputStream = this.connection.openDataInputStream();
                } else {
                    String headerField;
                    if (responseCode >= 300 && responseCode < 400
                            && (headerField = this.connection.getHeaderField("location")) != null) {
                        super.url = headerField;
                        redirect = 1;
                        // Returning here still runs finally, which closes the old connection
                        // before the task is resubmitted with the new url.
                        return;
                    }
                }
            }
            if (this.inputStream != null) {
                if (this.inputStream instanceof DataInputStream) {
                    stream = (DataInputStream) this.inputStream;
                } else {
                    stream = new DataInputStream(this.inputStream);
                }
                readStream(this.scheduler, this.connection, stream);
            } else {
                handleNoData(this.scheduler, this.connection);
            }
        } catch (Exception e) {
            onFailure(this.scheduler);
            return;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
            // When inputStream is already a DataInputStream, stream is the same object and this
            // closes it a second time; errors from either close are ignored.
            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                } catch (IOException e) {
                }
                this.inputStream = null;
            }
            if (this.connection != null) {
                try {
                    this.connection.close();
                } catch (IOException e) {
                }
                this.connection = null;
            }
            if (redirect != 0) {
                this.scheduler.submit(this);
            }
        }
    }

    public abstract void readStream(ResourceLoader2 loader, HttpConnection connection, DataInputStream stream) throws IOException;

    public abstract void onFailure(ResourceLoader2 loader);

    public abstract void handleNoData(ResourceLoader2 loader, HttpConnection connection) throws IOException;
}
