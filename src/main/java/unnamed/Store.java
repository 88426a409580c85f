package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Pool of WorkerThreads running queued tasks, highest priority first. The pool starts a new worker
 * whenever a task arrives and no worker is idle, so a task that blocks (a timeout, a tracking loop)
 * never holds up the others; a worker idle for IDLE_MS retires while more than MIN_WORKERS remain.
 */
public final class Store {
    private static final int MIN_WORKERS = 2;
    private static final long IDLE_MS = 30000L;

    /** Queued RunnableTasks, in descending priority; equal priorities keep arrival order. */
    private final Vector tasks = new Vector();
    private final Hashtable workers = new Hashtable();
    private int nextWorkerId;
    private int idle;

    /**
     * Queues the runnable with the given priority.
     */
    public final synchronized void schedule(Runnable runnable, int priority) {
        insert(new RunnableTask(runnable, priority));
        // idle counts workers waiting in takeTask. With none waiting, a new worker is started.
        if (this.idle <= 0) {
            startWorker();
        }
        // Wakes the waiting workers so one of them takes the task.
        notifyAll();
    }

    /**
     * Runs a long-lived runnable on a thread of its own with the given name.
     */
    public final void register(Runnable runnable, String name) {
        new Thread(runnable, name).start();
    }

    /**
     * Called by a worker: returns the next task, or null after waiting IDLE_MS without one (the
     * calling worker is then asked to stop if enough others remain).
     */
    public final synchronized RunnableTask takeTask() {
        if (this.tasks.isEmpty()) {
            // While this worker waits it is counted as idle, so schedule does not start another.
            this.idle++;
            try {
                // The wait ends on notifyAll or after IDLE_MS. The queue is checked again because
                // another worker may already have taken the task.
                wait(IDLE_MS);
            } catch (InterruptedException e) {
            }
            this.idle--;
            if (this.tasks.isEmpty()) {
                Thread current = Thread.currentThread();
                // Only a WorkerThread is asked to stop, and only while more than MIN_WORKERS are
                // registered. It stays in workers until it calls unregister.
                if (this.workers.size() > MIN_WORKERS && current instanceof WorkerThread) {
                    ((WorkerThread) current).requestStop();
                }
                return null;
            }
        }
        // The head is the highest priority.
        RunnableTask task = (RunnableTask) this.tasks.elementAt(0);
        this.tasks.removeElementAt(0);
        return task;
    }

    /**
     * Puts a repeating task back into the queue after its run.
     */
    public final synchronized void requeue(RunnableTask task) {
        insert(task);
        notifyAll();
    }

    /**
     * Called when a one-shot task has run; it is not queued again.
     */
    public final synchronized void release(RunnableTask task) {
        // Drops the task if it is still queued.
        this.tasks.removeElement(task);
    }

    /**
     * Called by a worker as it ends.
     */
    public final synchronized void unregister(int workerId) {
        this.workers.remove(new Integer(workerId));
    }

    private void insert(RunnableTask task) {
        int pos = this.tasks.size();
        // Scans from the back past lower priorities and stops at an equal one, so equal priorities
        // keep arrival order. For example, inserting 4 into [5, 3, 3] gives [5, 4, 3, 3].
        while (pos > 0 && ((RunnableTask) this.tasks.elementAt(pos - 1)).getPriority() < task.getPriority()) {
            pos--;
        }
        this.tasks.insertElementAt(task, pos);
    }

    private void startWorker() {
        int id = this.nextWorkerId++;
        WorkerThread worker = new WorkerThread(this, id);
        // Workers are keyed by id so that unregister removes the right one.
        this.workers.put(new Integer(id), worker);
        worker.start();
    }
}
