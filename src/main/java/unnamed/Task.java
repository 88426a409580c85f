package unnamed;

/**
 * A unit of work run by a WorkerThread of the task pool (Store).
 */
public interface Task extends Runnable {

    /**
     * Higher values are taken from the pool first.
     */
    public int getPriority();

    /**
     * True when the task goes back into the pool after each run.
     */
    public boolean isRepeating();
}
