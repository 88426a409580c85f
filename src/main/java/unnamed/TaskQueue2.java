package unnamed;

/**
 * Base of a task that signals its end: subclasses call onFinished when their work is done, and
 * override it to react.
 */
public abstract class TaskQueue2 {

    /**
     * Called once the task has finished; does nothing here.
     */
    public void onFinished() {
    }
}
