package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * The queue of the page loader (ResourceLoader2): one worker thread runs the posted jobs in
 * order (reading pages and images), a second one opens the HTTP connections of queued requests
 * and hands each its connection, or its error.
 */
public final class TaskQueue3 {

    /** Requests waiting for a connection beyond this many are not taken (hasCapacity). */
    private static final int MAX_REQUESTS = 4;

    private final Vector jobs = new Vector();
    private final Vector requests = new Vector();
    private Thread worker;
    private Thread opener;

    /** Starts both threads; later calls do nothing. */
    public final synchronized void start() {
        // Synchronized, so two callers cannot start two pairs of threads.
        if (this.worker != null) {
            return;
        }
        // Jobs run one at a time in posting order; a long job delays all later ones.
        this.worker = new Thread() {
            public final void run() {
                while (true) {
                    Runnable job = (Runnable) TaskQueue3.take(TaskQueue3.this.jobs);
                    try {
                        job.run();
                    } catch (Throwable t) {
                        // A failing job must not stop the queue.
                    }
                }
            }
        };
        this.opener = new Thread() {
            public final void run() {
                while (true) {
                    // Requests are opened one at a time, so a slow connect holds up the requests
                    // behind it.
                    TaskQueue3.open((ResourceRequest) TaskQueue3.take(TaskQueue3.this.requests));
                }
            }
        };
        this.worker.start();
        this.opener.start();
    }

    public final void enqueue(Runnable job) {
        synchronized (this.jobs) {
            this.jobs.addElement(job);
            // Each queue has one taking thread, so notify is enough to wake it.
            this.jobs.notify();
        }
    }

    public final void enqueueRequest(ResourceRequest request) {
        synchronized (this.requests) {
            this.requests.addElement(request);
            this.requests.notify();
        }
    }

    /** True while fewer than four requests wait for their connection. */
    public final boolean hasCapacity() {
        synchronized (this.requests) {
            return this.requests.size() < MAX_REQUESTS;
        }
    }

    private static Object take(Vector queue) {
        synchronized (queue) {
            // The wait is in a loop so a wakeup with an empty queue waits again. Interrupts are
            // ignored and the thread keeps waiting.
            while (queue.isEmpty()) {
                try {
                    queue.wait();
                } catch (InterruptedException e) {
                }
            }
            // Takes the oldest element, so both queues are first in, first out.
            Object first = queue.firstElement();
            queue.removeElementAt(0);
            return first;
        }
    }

    /** Opens the request's connection (a POST when it carries data). */
    private static void open(ResourceRequest request) {
        HttpConnection connection;
        try {
            if (request.data == null) {
                connection = HttpConnector.open(request.url);
            } else {
                connection = HttpConnector.open(request.url, request.data);
            }
        } catch (IOException e) {
            // On failure the request gets onError and never handleConnection.
            request.onError(e);
            return;
        } catch (RuntimeException e) {
            request.onError(e);
            return;
        }
        // handleConnection runs on the opener thread, so the next request is opened only after it
        // returns.
        request.handleConnection(connection);
    }
}
