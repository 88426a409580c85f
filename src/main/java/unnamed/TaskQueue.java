package unnamed;

import java.util.Enumeration;
import java.util.Vector;

// Priority-ordered task queue processed by a background worker thread
public final class TaskQueue implements Runnable {

    public Vector tasks = new Vector();
    public BackgroundTask currentTask;
    public Thread workerThread;

    public final void run() {
        Message completionMsg;

        Thread me = Thread.currentThread();
        try {
            // Loop while this is still the active worker thread
            do {
                // Replacing or clearing workerThread makes the old worker leave at its next pass;
                // startWorker then runs a fresh thread.
                if (me != workerThread) {
                    break;
                }
                BackgroundTask task = takeNext();

                // Post a status message for the task while it runs
                if (task.taskName != null) {
                    // The status message is removed after task.run returns; if run throws, the
                    // message stays posted and this worker stops.
                    completionMsg = MessageQueue2.getInstance().post(
                            task.taskName, 1, 0x80000000);
                } else {
                    completionMsg = null;
                }

                // Execute the task
                task.run();

                // Remove the message when the task completes
                if (completionMsg != null) {
                    MessageQueue2.getInstance().remove(completionMsg);
                }
            } while (true);
        } catch (InterruptedException interruptedexception) {
            return;
        }
    }

    private void startWorker() {
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new Thread(this, "TaskQueue");
            workerThread.start();
        }
    }

    // Add a task to the queue, inserting by priority order
    public final synchronized void add(BackgroundTask task) {
        int pos;
        do {
            // A task already queued is removed first, so enqueuing again moves it instead of
            // duplicating it.
            if (!tasks.removeElement(task)) {
                break;
            }
        } while (true);

        pos = tasks.size();

        // Walk backwards from end to find insertion point based on priority
        pos--;
        // Walking back from the end places the task after every entry it compares at or below, so
        // equal priorities keep arrival order.
        while (pos >= 0) {
            if (task.compareTo(tasks.elementAt(pos)) <= 0) {
                break;
            }
            pos--;
        }

        // The worker is started before insertion, but it cannot take the task until this
        // synchronized method returns.
        startWorker();

        tasks.insertElementAt(task, pos + 1);
        notifyAll();
    }

    // Block until a task is available, then remove and return it
    private synchronized BackgroundTask takeNext() throws InterruptedException {
        // currentTask is null while waiting, so it names a task only between take and the next
        // wait.
        currentTask = null;

        do {
            if (!tasks.isEmpty()) {
                break;
            }
            // Waiting releases the lock; enqueue wakes it through notifyAll, and an interrupt ends
            // the worker loop.
            wait();
        } while (true);

        currentTask = (BackgroundTask) tasks.firstElement();
        tasks.removeElementAt(0);

        return currentTask;
    }

    // Remove and return the first queued task matching the given one
    public final synchronized BackgroundTask removeMatching(BackgroundTask task) {
        Enumeration e = tasks.elements();
        do {
            if (!e.hasMoreElements()) {
                break;
            }
            BackgroundTask t = (BackgroundTask) e.nextElement();
            // The first match ends the search, so removing the element right after iterating is
            // harmless.
            if (task.isSameTask(t)) {
                tasks.removeElement(t);
                return t;
            }
        } while (true);
        return null;
    }
}
