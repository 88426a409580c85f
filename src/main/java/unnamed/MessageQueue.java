package unnamed;

/**
 * First-in first-out queue of objects on a growing ring buffer, used to hand work between the map
 * session threads. The public count is the number of queued objects.
 */
public final class MessageQueue {
    private Object[] items = new Object[16];
    private int head;
    public int count;

    /**
     * Appends the object at the tail.
     */
    public final synchronized void add(Object item) {
        // When full, the buffer doubles and the ring is unrolled so the head lands at 0; with 16
        // items and head 5, slots 5..15 then 0..4 become 0..15.
        if (this.count == this.items.length) {
            Object[] grown = new Object[this.items.length * 2];
            for (int i = 0; i < this.count; i++) {
                grown[i] = this.items[(this.head + i) % this.items.length];
            }
            this.items = grown;
            this.head = 0;
        }
        // The tail slot wraps around, so (head + count) % length.
        this.items[(this.head + this.count) % this.items.length] = item;
        this.count++;
    }

    /**
     * Removes and returns the head, or returns null when the queue is empty.
     */
    public final synchronized Object take() {
        if (this.count == 0) {
            return null;
        }
        Object item = this.items[this.head];
        // The slot is nulled so the queue does not keep a taken object reachable.
        this.items[this.head] = null;
        this.head = (this.head + 1) % this.items.length;
        this.count--;
        return item;
    }

    public final synchronized void clear() {
        // Keeps the current capacity; only the references are dropped.
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = null;
        }
        this.head = 0;
        this.count = 0;
    }
}
