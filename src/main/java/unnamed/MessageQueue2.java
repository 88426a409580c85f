/*
 * Singleton queue of messages that the navigator shows one at a time, highest priority first. post
 * makes a message through the navigator and puts it after every entry of equal or higher priority,
 * so equal priorities stay first in, first out. It wakes or starts the worker only when the new
 * message becomes the head. The worker shows the head and waits until it is no longer the head
 * (removed or overtaken, or for mode 2, its time nearly used up). Then it drops mode 2 messages
 * older than a minute. An empty queue sends null to the navigator.
 */
package unnamed;

import java.util.Vector;

public final class MessageQueue2 implements Runnable{
   private Vector queue = new Vector();
   private Thread thread;
   private static MessageQueue2 instance = new MessageQueue2();

   public static MessageQueue2 getInstance() {
  return instance;
 }

  private MessageQueue2() {
    // Replaces the vector made by the field initializer with one of initial capacity 1.
    this.queue = new Vector(1);
  }

  public final synchronized  Message post(String payload, int type, int timeoutSeconds) {
    BaseScreen4 navigator = NavigationSettings.getInstance().navigator;
    if (navigator == null) return null;

    if (!navigator.isReady()) {
      return null;
    }

    Message message = navigator.createItem(payload, type, timeoutSeconds);
    // A null from the navigator is turned into an exception instead of being queued.
    if (message == null) throw new NullPointerException();

    // keep the queue ordered by descending priority
    int insertionPos = 0;
    while ((insertionPos < this.queue.size()) && (((Message)this.queue.elementAt(insertionPos)).priority >= message.priority)) {
      insertionPos++;
    }

    this.queue.insertElementAt(message, insertionPos);

    // Only a new head changes what the worker shows; lower entries wait their turn.
    if (insertionPos == 0)
    {
      if ((this.thread == null) || (!this.thread.isAlive())) {
        this.thread = new Thread(this, "MessageQueue");
        this.thread.start();
      } else notifyAll();

    }

    return message;
  }

  public final  synchronized int remove(Message item) {
    int position = this.queue.indexOf(item);
    this.queue.removeElement(item);
    // Removing the head wakes the worker so it moves on. Returns the message's former position, or
    // -1 if it was not queued.
    if (position == 0) notifyAll();
    return position;
  }

  public final void run() {
    BaseScreen4 screen = NavigationSettings.getInstance().navigator;

    while (true) {
      if (this.queue.size() == 0) {
        // null tells the screen there is nothing to show while the worker waits.
        screen.addItem((Message) null);
      }
      try
      {
      // takeFirst looks at the head without removing it, so the message stays queued while shown,
      // and waitAndExpire runs until it stops being the head.
      Message message = takeFirst();

        message.activate();
        screen.addItem(message);
        waitAndExpire(message);
      }
      catch (InterruptedException iex) {
      }
    }
  }

   private synchronized  Message takeFirst() throws InterruptedException
   {
    while (this.queue.size() == 0) wait();

    return (Message)this.queue.firstElement();
 }

   private synchronized void waitAndExpire(Message expectedHead) throws InterruptedException
    {
    while (this.queue.indexOf(expectedHead) == 0) {

    // timed messages count down their display time and drop out when it is nearly used up
    if (expectedHead.mode == 2) {
        long t0 = System.currentTimeMillis();
        // The time measured can be shorter than remainingMs when a post or remove wakes the thread
        // early, so elapse gets the actual time waited, not the full wait.
        wait(expectedHead.remainingMs);
        long elapsed = System.currentTimeMillis() - t0;
        expectedHead.elapse(elapsed);

        // Once no more than 500 ms remain, the message is dropped, which ends the loop.
        if (expectedHead.remainingMs <= 500)
        {
          this.queue.removeElement(expectedHead);
        }
    } else {
        wait();
    }
    }

    // Goes backwards so that a removal does not shift elements still to be checked.
    for (int i = this.queue.size() - 1; i >= 0; i--) {
        Message m = (Message )this.queue.elementAt(i);

        removeIfStale(m);

    }
    }

   /**
    * Removes mode 2 items created more than 60 s ago, wherever they sit in the queue. It runs
    * inside the caller's lock.
    */
   private  boolean removeIfStale(Message item) {
    if (item.mode == 2) {
        long currentTime = System.currentTimeMillis();

        if (currentTime - item.createdAt > 60000L) {
        return this.queue.removeElement(item);
        }
    }

    return false;
 }
}
