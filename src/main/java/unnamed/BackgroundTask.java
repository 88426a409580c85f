/*
 * Base for prioritised work run on a thread. run clears the previous outcome, runs the subclass's
 * execute, and records an interruption or an exception in the public fields. It then wakes any
 * thread waiting on the task's monitor, whatever the outcome, before calling the onFinished hook.
 * compareTo orders tasks by priority.
 */
package unnamed;

public abstract class BackgroundTask implements Runnable, Ranked {

    public boolean interrupted = false;
    public final int priority;
    public String taskName;
    public Exception error;

    private static int idCounter;

    /**
     * Pre-increments under the class lock, so ids start at 1 and no two calls return the same
     * value until the counter overflows.
     */
    public static synchronized int nextId() {
        return ++idCounter;
    }

    public BackgroundTask(int priority) {
        this.priority = priority;
        nextId();
    }

    public void run() {
        try {
            markStarted();
            // A zero-length sleep gives a pending interrupt a place to surface as
            // InterruptedException before and after execute.
            Thread.sleep(0L);
            execute();
            Thread.sleep(0L);
        } catch (InterruptedException e) {
            interrupted = true;
        } catch (Exception e) {
            error = e;
        } finally {
            notifyWaiters();
            onFinished();
        }
    }

    public abstract void execute() throws Exception;

    /**
     * Orders tasks by the difference in priority, so priority 5 against 3 gives 2. Any object that
     * is not a task gets 1.
     */
    public final int compareTo(Object other) {
        if (other instanceof BackgroundTask) {
            return priority - ((BackgroundTask) other).priority;
        }
        return 1;
    }

    public final synchronized void markStarted() {
        interrupted = false;
        error = null;
        notifyAll();
    }

    public final synchronized void notifyWaiters() {
        try {
            Thread.sleep(0L);
        } catch (InterruptedException e) {
            interrupted = true;
            System.out.println("Phew... really bad timing for interruption!");
        }
        notifyAll();
    }

    public void onFinished() {
        if (interrupted) {
            return;
        }
        if (error != null) {
            return;
        }
    }

    public boolean isSameTask(BackgroundTask other) {
        return false;
    }
}
