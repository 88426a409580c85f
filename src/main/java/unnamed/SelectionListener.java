/*
 * Callback receiving the index of an item when it is selected.
 */
package unnamed;

public interface SelectionListener {
    void onSelect(int selectedIndex);
}
