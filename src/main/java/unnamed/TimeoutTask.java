package unnamed;

import java.io.IOException;
import java.util.TimerTask;

/**
 * Timer task of a running request's error screen: when its delay runs out before it is
 * cancelled, it reports a timeout to the ErrorHandler.
 */
public final class TimeoutTask extends TimerTask {
    private final ErrorHandler handler;

    public TimeoutTask(ErrorHandler handler) {
        this.handler = handler;
    }

    /**
     * Runs on the Timer's thread. The handler gets an IOException saying "Request timed out".
     */
    public final void run() {
        // The handler drops the report when the request already ended another way.
        this.handler.handleException(new IOException("Request timed out"));
    }
}
