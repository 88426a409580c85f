/*
 * Runs parser tasks for one record on a thread that onAccept starts. A static flag lets only one
 * scheduler's loop run at a time. Each cycle builds a ParserTask, executes it, and waits until
 * onTaskDone, a 5-second timeout or onCancel ends it. It then resets the task if it is still
 * active, reports status 3, and pauses before the next cycle. After onTaskError the pause uses
 * activeDelay for up to maxRetries cycles, and idleDelay otherwise. Stages other than 1 only
 * report status 3.
 */
package unnamed;

import java.util.Vector;

public final class TaskScheduler implements Runnable, Callback {
  public final RecordBase record;
  public final String parserName;
  public final int stage;
  public int idleDelay;
  public int activeDelay;
  public int maxRetries;
  private boolean retryable;
  private ScheduledTask currentTask;
  private boolean running;
  private boolean taskActive;
  private boolean keepAlive;
  private int retryCount;
  private static boolean globalBusy;
  private static final Object globalLock = new Object();
  /**
   * Tasks waiting to run; ScheduledTask adds and removes itself here.
   */
  public final Vector queue = new Vector();

  public TaskScheduler(RecordBase recordBase, String parserName, int id,
	int idleDelay, int activeDelay, int maxRetries) {

	record = recordBase;
	running = true;
	this.parserName = parserName;
	stage = id;
	this.idleDelay = idleDelay;
	this.activeDelay = activeDelay;
	this.maxRetries = maxRetries;
  }
  
  /**
   * Ignores a task that is already queued, but wakes waiting threads either way.
   */
  public final synchronized void add(ScheduledTask task) {
    if (!queue.contains(task)) {
      queue.addElement(task);
    }
    notifyAll();
  }

  public final synchronized void remove(ScheduledTask task) {
    queue.removeElement(task);
  }

  public final void onAccept() {
    (new Thread(this, "ParserConnector")).start();
  }

  public final synchronized void onCancel() {
    running = false;
    notifyAll();
  }

  private static boolean shouldKeepAlive() {
    return true;
  }

  private static int checkIntervalMs() {
    return 10000;
  }

  private static int timeoutMs() {
    return 5000;
  }
  
  /**
   * Reports from any other task are ignored; only the running one ends the wait.
   */
  public final synchronized void onTaskDone(ScheduledTask task) {
    if (task == currentTask) {
      record.setStatus(this, 3);
      taskActive = false;
      notifyAll();
    }
  }

  public final synchronized void onTaskError(ScheduledTask task) {
    if (task == currentTask) {
      retryable = true;
      retryCount = 0;
    }
  }
  
  public final void run() {
    // only one scheduler runs its tasks at a time
    TaskScheduler.acquireGlobal();

    try {
      keepAlive = shouldKeepAlive();
      while(true) {
        while(running) {
          taskActive = true;
          switch(stage) {
            case 1:
            currentTask = new ParserTask(parserName, record, 
            		this);
            currentTask.execute();
            waitForTask();
            // Still active here means onCancel ended the wait, so the unfinished task is reset.
            if (taskActive) {
              currentTask.reset();
            }

            currentTask = null;
            System.gc();
            record.setStatus(this, 3);
            sleepBeforeRetry();
            break;
            default:
            record.setStatus(this, 3);
            return;
          }
        }

        return;
      }
    } finally {
      // currentTask is non-null only when the loop left before clearing it, for example after an
      // exception during the task.
      if (currentTask != null) {
        currentTask.reset();
        waitForTask();
        currentTask = null;
      }

      System.gc();
      TaskScheduler.releaseGlobal();
    }
  }

  private synchronized void checkTimeout() {
    long startTime;
    // A zero timestamp disables the timeout.
    if ((startTime = currentTask.timestamp) == 0L) {
      return;
    }

    if (System.currentTimeMillis() - startTime > timeoutMs()) {
      currentTask.reset();
      taskActive = false;
    }
  }

  private synchronized void waitForTask() {
    while (taskActive && running) {
      // shouldKeepAlive returns true, so waits are 10-second polls that let checkTimeout run. A
      // task past its 5-second limit is reset only at the next wake.
      if (keepAlive) {
        checkTimeout();

        try {
          if (taskActive) {
            wait(checkIntervalMs());
          }
        } catch (InterruptedException e) {
        }
      } else {
        try {
          wait();
        } catch (InterruptedException e) {
        }
      }
    }
  }

  /**
   * After onTaskError with maxRetries 2, the first two pauses raise retryCount to 1 and then 2 and
   * use activeDelay. The third pause finds 2 >= 2, clears retryable and uses idleDelay. After
   * onCancel the pause is 1 ms.
   */
  private synchronized void sleepBeforeRetry() {
    long delay;
    if (retryCount >= maxRetries) {
      retryable = false;
    } else {
      ++retryCount;
    }

    if (running && retryable) {
      delay = activeDelay;
    } else if (running) {
      delay = idleDelay;
    } else {
      delay = 1L;
    }

    try {
      record.setStatus(this, 9);
      // Waiting (not sleeping) frees the lock, so onCancel is not held up and wakes it at once.
      wait(delay);
    } catch (InterruptedException e) {
    }
  }
  
  /**
   * Waits on globalLock until no other scheduler holds the flag. releaseGlobal, in run's finally
   * block, clears the flag and wakes the waiters.
   */
  private static void acquireGlobal() {
    synchronized (globalLock) {
      while (globalBusy) {
        try {
          globalLock.wait();
        } catch (InterruptedException e) {
        }
      }

      globalBusy = true;
    }
  }

  private static void releaseGlobal() {
    synchronized (globalLock) {
      globalBusy = false;
      globalLock.notifyAll();
    }
  }
}
