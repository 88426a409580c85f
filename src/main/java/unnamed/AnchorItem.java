package unnamed;

/**
 * A form field of a page whose value is chosen from a list on a screen of its own
 * (ItemListPage): the select command opens the list, where other fields (ReferenceItem) are
 * changed in place.
 */
public abstract class AnchorItem extends ReferenceItem {

	/**
	 * Adds nothing to ReferenceItem; the parent and name go to it unchanged.
	 */
	public AnchorItem(Container2 parent, String name) {
		super(parent, name);
	}
}
