/*
 * Decides whether to give up, from figures fixed at construction. poll calls owner.onTimeout,
 * yields and returns false once a cancel rule holds, and returns true otherwise. After any poll,
 * isFinished returns false.
 */
package unnamed;

public final class TimeoutCheck implements Cancellable {
	
  private MapMidlet owner;
  private boolean expired;
  private final int retries;
  private final int minIdle;
  private final int maxSeconds;
  private final int count;
  private final int elapsed;

  public TimeoutCheck(MapMidlet owner, int retries, int minIdle, int maxSeconds, int count, 
      int elapsed) {
    this.owner = owner;
    this.retries = retries;
    this.minIdle = minIdle;
    this.maxSeconds = maxSeconds;
    this.count = count;
    this.elapsed = elapsed;
  }
  
  public final boolean poll() {
    expired = true;
    if (shouldCancel()) {
      owner.onTimeout();
      Thread.yield();
      return false;
    } else {
      return true;
    }
  }
  
  public final boolean isFinished() {
    return !expired;
  }

  /**
   * Cancels when elapsed is negative, when elapsed exceeds maxSeconds*1000, when count exceeds
   * retries once elapsed reaches minIdle*1000, or when all three limits are zero. For example,
   * retries 3, minIdle 5, count 4 and elapsed 6000 cancels.
   */
  private boolean shouldCancel() {
    boolean result = false;
    if (elapsed < 0) {
      result = true;
    } else if (elapsed > maxSeconds * 1000) {
      result = true;
    } else if (count > retries && elapsed >= minIdle * 1000) {
      result = true;
    } else if (retries == 0 && minIdle == 0 && maxSeconds == 0) {
      result = true;
    }

    return result;
  }
}
