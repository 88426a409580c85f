/*
 * A thread that repeatedly takes tasks from a shared Store, runs them and hands each one back,
 * requeuing repeating tasks and releasing the rest. It loops until requestStop is called, then
 * unregisters its id from the store.
 */
package unnamed;

public final class WorkerThread extends Thread {
    /**
     * Declared volatile so that a stop requested from another thread is seen by the loop.
     */
    private volatile boolean stopRequested;
    private final int workerId;
    private final Store taskQueue;

    public WorkerThread(Store taskQueue, int workerId) {
        this.workerId = workerId;
        this.taskQueue = taskQueue;
    }

    public final void run() {
        while (!this.stopRequested) {
            RunnableTask task;
            if ((task = this.taskQueue.takeTask()) != null) {
                try {
                    // Throwables from a task are swallowed so that one failing task does not end
                    // the worker.
                    task.run();
                } catch (Throwable e) {
                }

                // The priority is reset after each task, so a change a task made to this thread's
                // priority does not carry over.
                this.setPriority(NORM_PRIORITY);
                if (task.isRepeating()) {
                    this.taskQueue.requeue(task);
                } else {
                    this.taskQueue.release(task);
                }
            }

            yield();
        }

        this.taskQueue.unregister(this.workerId);
    }

    public final void requestStop() {
        this.stopRequested = true;
    }
}
