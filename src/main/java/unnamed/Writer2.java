package unnamed;

import java.util.Vector;

/**
 * Collects the features decoded from a tile reply; transform is the reply whose scale and
 * offsets place the decoded points.
 */
public final class Writer2 {
    public Response transform;
    public Vector points;
    public int count;

    public Writer2(Response transform) {
        this.transform = transform;
        this.points = new Vector();
    }

    /**
     * count rises with every add, so it equals points.size() as long as points changes only here.
     */
    public final void add(CoordCommand point) {
        this.points.addElement(point);
        this.count++;
    }
}
