package unnamed;

/**
 * A form field of a page that the user changes in place, on the page itself (ToggleItem): the
 * edit command acts on it. It has the focus while isHidden() answers true, so the page paints it
 * last, on top.
 */
public abstract class ReferenceItem extends CellBase implements LoadListener {

	private final String name;
	private boolean focused;

	public ReferenceItem(Container2 parent, String name) {
		super(parent);
		this.name = name != null ? name : "";
	}

	public final boolean isHidden() {
		return focused;
	}

	public final boolean enter() {
		focused = true;
		return true;
	}

	public final void exit() {
		focused = false;
	}

	public final String getName() {
		return name;
	}
}
