/*
 * Mutable record for one layout node, held in public fields: bounds, type, label text range, child
 * and value index arrays, parent index, depth and selection state.
 */
package unnamed;

public final class LayoutNode {
	public int flags;
	public int options;
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int type;
	public String label;
	public int offset;
	public int length;
	public int index;
	public int[] children;
	public int[] values;
	public int parentIndex;
	public int depth;
	public int minWidth;
	public CurveBuilder curve;
	public int state;
	public int selectedIndex;
	public int anchor;
	public int weight;
	public int count;

	public LayoutNode(int type, int index, int last) {
		// selectedIndex and anchor start at -1 rather than 0; the last argument is kept as
		// options.
		this.selectedIndex = -1;
		this.anchor = -1;
		this.type = type;
		this.index = index;
		this.options = last;
	}

	public final void setBounds(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
