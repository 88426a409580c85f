/*
 * Drives page redraws from one lowest-priority background thread, started by the constructor,
 * which keeps calling runLoop until stop. requestRedraw and setPaused set request flags and wake
 * the thread through the shared lock. While enabled, each request leads to a frame update and
 * redraw, or to a paused callback. These repeat every 30 ms while updates or zooming continue, and
 * every 150 ms while the config still needs updating. With nothing left to do, the thread waits
 * until the next notification clears busy.
 */
package unnamed;

public final class PageRefresher {
  private ScreenListener callback;
  private MapView2 config;
  private MapView source;
  /**
   * Static, so every instance shares this one monitor.
   */
  private static Object lock = new Object();
  private boolean running = true;
  private volatile boolean pendingRedraw = false;
  private volatile boolean busy;
  private volatile boolean paused = false;
  private boolean forceRedraw;
  public boolean enabled = false;
  private long sleepMillis;
  private boolean redrawRequested;
  private boolean pausedRequest;

  public PageRefresher(ScreenListener callback, MapView2 config) {
    this.callback = callback;
    this.config = config;
    source = this.config.view;
    startThread();
  }

  public final void requestRedraw(boolean force) {
    pendingRedraw = true;
    forceRedraw = force;
    notifyLock();
  }
  
  public final void setPaused(boolean paused) {
    this.paused = paused;
    if (this.paused) {
      notifyLock();
    }
  }
  
  private void notifyLock() {
    // With enabled false nothing is woken, though the request flags stay set for the next pass.
    if (enabled) {
      synchronized(lock) {
        busy = false;
        lock.notifyAll();
      }
    }
  }

  public final void runLoop() {
    while (running) {
      if (source == null) {
        source = config.view;
      }

      busy = true;
      redrawRequested = pendingRedraw;
      pausedRequest = paused;
      pendingRedraw = false;
      paused = false;
      while (enabled && (redrawRequested || pausedRequest)) {
        // A forced request runs neither callback but still goes through the rescheduling below.
        if (!forceRedraw && redrawRequested) {
          source.updateFrame(source.flags);
          callback.redraw();
        } else if (!forceRedraw && pausedRequest) {
          callback.onPausedRequest();
        }

        pausedRequest = false;
        redrawRequested = false;
        sleepMillis = 30L;
        // A running update, a zoom or a new request brings another redraw after 30 ms. Pending
        // config work or a pause brings a paused callback after 150 ms.
        if (config.updatePending || source.isZooming() || 
        		pendingRedraw) {
          redrawRequested = true;
        } else if (config.needsUpdate() || paused) {
          sleepMillis = 150L;
          pausedRequest = true;
        }

        pendingRedraw = false;
        paused = false;
        synchronized(lock) {
          try {
            lock.wait(sleepMillis);
          } catch (Exception e) {
          }
        }
      }

      redrawRequested = false;
      pausedRequest = false;
      // idle until notifyLock() clears the busy flag
      synchronized(lock) {
        try {
          while (busy) {
            lock.wait();
          }
        } catch (Exception e) {
        }
      }
    }
  }

  public final void stop() {
    running = false;
    notifyLock();
  }

  private void startThread() {
    Thread thread;
    (thread = new Thread() {
    	private final PageRefresher owner;
      {
    	  this.owner = PageRefresher.this;
      }

      public final void run() {
        while (PageRefresher.isRunning(owner)) {
          this.owner.runLoop();
        }
      }
    }).setPriority(1);
    thread.start();
  }
  
  public static boolean isRunning(PageRefresher refresher) {
		return refresher.running;
	}
}
