package unnamed;

/**
 * The one background thread shared by the GameScreens: while a screen is scheduled, it calls the
 * screen's stop() (its periodic refresh, which also keeps the backlight on) once per period.
 */
public final class TickerThread extends Thread {

    private GameScreen target;
    private long period;
    private long due;

    public TickerThread() {
        super("Ticker");
    }

    /**
     * Replaces the screen that is ticked; null stops ticking until the next schedule.
     */
    public final synchronized void setTarget(GameScreen screen) {
        this.target = screen;
        // The period is kept as it was; the due time restarts from now, so the new screen waits
        // one full period before its first tick.
        this.due = System.currentTimeMillis() + this.period;
        notifyAll();
    }

    /**
     * Ticks the screen once a second (the refresh rate of the guidance views); null stops ticking.
     */
    public final void setListener(GameScreen screen) {
        // 1000 ms between ticks.
        schedule(screen, 1000);
    }

    /**
     * Ticks the screen every periodMs milliseconds, the first time one period from now.
     */
    public final synchronized void schedule(GameScreen screen, int periodMs) {
        this.period = periodMs;
        this.target = screen;
        this.due = System.currentTimeMillis() + periodMs;
        notifyAll();
    }

    public final void run() {
        while (true) {
            GameScreen screen;
            try {
                synchronized (this) {
                    // Sleeps without timeout while nothing is scheduled; a period of 0 or less
                    // also stops ticking.
                    while (this.target == null || this.period <= 0) {
                        wait();
                    }
                    long left = this.due - System.currentTimeMillis();
                    if (left > 0) {
                        // Woken early by setTarget or schedule: start over with the new values.
                        wait(left);
                        continue;
                    }
                    // The screen is taken under the lock, but stop() runs outside it, so setTarget
                    // and schedule callers are not blocked by a tick.
                    screen = this.target;
                    // The next due time counts from now, so a slow tick delays later ticks rather
                    // than making them bunch up.
                    this.due = System.currentTimeMillis() + this.period;
                }
            } catch (InterruptedException e) {
                // An interrupt ends the thread for good.
                return;
            }
            try {
                screen.stop();
            } catch (Exception e) {
                // A failing tick must not end the shared thread.
            }
        }
    }
}
