/*
 * Image item tied to a key in an ItemOwner. It remembers the last text given to the constructor or
 * to setText, so that setStyle can put that text back after the style change. replaceStyle also
 * makes the owner select this item's key.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class NamedItem extends ImageItem2 {

    private String key;
    private ItemOwner owner;
    private String pendingText;
    private String storedText;

    public NamedItem(ItemOwner owner, String text, Image image, String key, ItemStyle style) {
        super(text, image, style);
        storedText = text;
        this.key = key;
        this.owner = owner;
    }

    public final ItemStyle replaceStyle(ItemStyle style) {
        ItemStyle previous = super.replaceStyle(style);
        if (pendingText != null) {
            super.setText(pendingText);
        }

        if (owner != null) {
            // The owner is told to select only when its selected key is null or differs, so
            // repeated style swaps do not reselect.
            if (owner.selectedKey() == null || !owner.selectedKey().equals(key)) {
                owner.select(key);
            }
        }
        return previous;
    }

    public final void setStyle(ItemStyle style) {
        super.setStyle(style);
        super.setText(storedText);
    }

    public final void setText(String text) {
        storedText = text;
        if (focused && pendingText != null) {
            super.setText(pendingText);
        } else {
            super.setText(text);
        }
    }

    /** The key this item is selected by in its owner. */
    public final String getKey() {
        return key;
    }
}
