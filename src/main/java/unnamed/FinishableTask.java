/*
 * Sets a finished flag and runs onFinished while holding the task's lock; isFinished reads the
 * flag under the same lock.
 */
package unnamed;

public final class FinishableTask extends TaskQueue2 {
   private boolean finished;

   public final synchronized void finish() {
      this.finished = true;
      this.onFinished();
   }

   public final synchronized boolean isFinished() {
      return this.finished;
   }
}
