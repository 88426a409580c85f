package unnamed;

import java.util.Vector;

/**
 * Priority queue of voice clips, ordered by its comparator; equal clips keep their order.
 */
public final class SoundQueue {

    private final ValueComparator comparator;

    private final Vector items = new Vector();

    /** number of queued clips */
    public int size;

    public SoundQueue(ValueComparator comparator) {
        this.comparator = comparator;
    }

    public final void add(Marker marker) {
        int i = 0;
        // "<= 0" walks past equal clips, so a new clip goes after those equal to it and equal
        // clips leave in arrival order.
        while (i < this.items.size() && this.comparator.compare(this.items.elementAt(i), marker) <= 0) {
            i++;
        }
        this.items.insertElementAt(marker, i);
        // size mirrors the item count and must be updated after every change.
        this.size = this.items.size();
    }

    public final Object poll() {
        // An empty queue gives null.
        if (this.items.isEmpty()) {
            return null;
        }
        Object first = this.items.elementAt(0);
        this.items.removeElementAt(0);
        this.size = this.items.size();
        return first;
    }

    public final boolean isEmpty() {
        return this.items.isEmpty();
    }

    public final void clear() {
        this.items.removeAllElements();
        this.size = 0;
    }
}
