/*
 * Orders Marker objects by their priority field, higher priority first, equal priorities giving 0;
 * any other argument, null included, makes compare throw IllegalArgumentException.
 */
package unnamed;

public final class ArrayQueue implements ValueComparator {
	
	public final boolean accepts(Object values){
		return values instanceof Marker;
	}

	public final int compare(Object a, Object b) throws IllegalArgumentException {
		if (accepts(a) && accepts(b)) {
			Marker itemA = (Marker) a;
			Marker itemB = (Marker) b;
			int left = itemA.priority;
			int right = itemB.priority;
			if (left != right) {
				// Higher priority sorts first
				return (left > right) ? (-1) : (1);
			} else {
				return 0;
			}
		}
		throw new IllegalArgumentException();
	}
	
}
