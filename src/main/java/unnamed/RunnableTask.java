/*
 * Wraps a Runnable as a one-shot Task with a fixed priority; run and toString hand off to the
 * wrapped Runnable.
 */
package unnamed;

public final class RunnableTask implements Task {
   private Runnable runnable;
   private int priority;

   public RunnableTask(Runnable runnable, int priority) 
{
    this.runnable = runnable;
    this.priority = priority;

  }

    public final int getPriority() {
        return this.priority;

   }

    public final boolean isRepeating() {
        return false;

   }


    public final void run() {
        this.runnable.run();

   }

    public final String toString() {
        return this.runnable.toString();
  }
}
