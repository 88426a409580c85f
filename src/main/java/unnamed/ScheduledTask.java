/*
 * Base for work items held by a TaskScheduler: subclasses supply execute and reset, and touch
 * stamps the current time.
 */
package unnamed;

public abstract class ScheduledTask {

	public final TaskScheduler scheduler;
	public long timestamp;

	public ScheduledTask(TaskScheduler scheduler) {
		this.scheduler = scheduler;
	}

	public abstract void execute();
	public abstract void reset();

	public final synchronized void touch() {
		this.timestamp = System.currentTimeMillis();
	}

	public final void schedule() {
		this.scheduler.add(this);
	}

	public final void unschedule() {
		this.scheduler.remove(this);
	}

	/**
	 * Empties the scheduler's whole queue, dropping every task in it, not only this one.
	 */
	public final void clearScheduler() {
		this.scheduler.queue.removeAllElements();
	}
}
