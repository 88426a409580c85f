package unnamed;

/**
 * A form field of a page whose value is chosen from a list on a screen of its own
 * (ItemListPage): the select command opens the list. It has the focus while isHidden() answers
 * true, so the page paints it last, on top.
 */
public abstract class AnchorItem extends CellBase implements LoadListener {

	private final String name;
	private boolean focused;

	public AnchorItem(Container2 parent, String name) {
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
