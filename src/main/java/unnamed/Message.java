package unnamed;

import java.util.Vector;

/**
 * A status message: a typed text (with an optional payload) shown for a number of seconds, or,
 * with a negative time, until it is removed. Queued on NavigationSettings.messages it is a task
 * that puts its text on the status line; MessageQueue2 shows the messages the navigator makes
 * from such texts one at a time.
 */
public class Message extends BackgroundTask {

    /** Shown until removed. */
    public static final int MODE_PERSISTENT = 1;
    /** Shown for remainingMs, then dropped. */
    public static final int MODE_TIMED = 2;

    public final int type;
    public final Object payload;
    public final String text;
    public final int timeoutSeconds;
    public int mode;
    public long createdAt;
    public long remainingMs;

    public Message(int type, Object payload, int timeoutSeconds, String text) {
        super(0);
        this.type = type;
        this.payload = payload;
        this.text = text;
        this.timeoutSeconds = timeoutSeconds;
        this.createdAt = System.currentTimeMillis();
        if (timeoutSeconds > 0) {
            this.mode = MODE_TIMED;
            // The 1000L makes the product a long, so a large timeout cannot wrap in int
            // arithmetic; 30 s gives 30000 ms.
            this.remainingMs = timeoutSeconds * 1000L;
        } else {
            // A timeout of zero or below means the message stays until it is removed, and it has
            // no time to count down.
            this.mode = MODE_PERSISTENT;
            this.remainingMs = 0L;
        }
    }

    public Message(int type, int timeoutSeconds, String text) {
        this(type, null, timeoutSeconds, text);
    }

    /**
     * Called each time the message becomes the one on display.
     */
    public void activate() {
    }

    /**
     * Charges elapsedMs of display time to a timed message.
     */
    public final void elapse(long elapsedMs) {
        // Not clamped: remainingMs goes below zero once more time is charged than was left.
        this.remainingMs -= elapsedMs;
    }

    /**
     * As a queued task: puts the text on the status line for the message's time; a server request
     * type (2, 3, 4, 8, 11, 13: the start-up set NavigationSettings.saveState queues) is then sent.
     * Type 6 (payload NavigationSettings.outbox) sends the requests the user submitted, first one
     * first: the send wizard's request sends itself, any other goes as request type 6.
     */
    public void execute() throws Exception {
        if (this.text != null) {
            // Without a text nothing is shown, but the request for the type is still sent.
            MessageQueue2.getInstance().post(this.text, this.type, this.timeoutSeconds);
        }
        switch (this.type) {
            case 2: case 3: case 4: case 8: case 11: case 13:
                HttpPostRequest.send(this.type, this.payload);
                break;
            case 6:
                // For type 6 the payload must be a Vector, or the cast throws.
                Vector outbox = (Vector) this.payload;
                while (true) {
                    Object item;
                    // Checking for emptiness and removing the head happen under one lock on the
                    // outbox, so two senders can never take the same request.
                    synchronized (outbox) {
                        if (outbox.isEmpty()) {
                            break;
                        }
                        item = outbox.elementAt(0);
                        outbox.removeElementAt(0);
                    }
                    // The send happens outside the lock, so threads that lock the outbox to add to
                    // it are not held up while a request goes out.
                    if (item instanceof LocationRequest) {
                        ((LocationRequest) item).send();
                    } else {
                        HttpPostRequest.send(6, item);
                    }
                }
                break;
        }
    }
}
