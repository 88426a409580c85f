package unnamed;

import java.util.Vector;

public abstract class ListScreen2 extends Stepper {
    public LocationRequest listModel;
    private Vector items;

    public ListScreen2() {
        this.screenId = 27;
    }

    public final boolean isAvailable() {
        return false;
    }


    /**
     * Despite the name, this loads length, target and items from the pending request and always
     * returns true.
     */
    public final boolean canGoBack() {
        listModel = this.game.pendingRequest;

        this.length = listModel.getLength();
        this.target = listModel.getTarget();
        this.items = listModel.getItems();
        return true;
    }

    public final void onShow() {
        // Phase 0 means a fresh list, so the position returns to the top and the list redraws.
        if (this.game.phase == 0) {
            position = 0;
            moved = true;
        }
        if (this.moved) {
            this.advance();
            this.moved = false;
        }
    }

    public abstract void drawItem(String text, String label);

    /**
     * Takes the search descriptor's count for the list's category before the rows are drawn.
     */
    public abstract void setPosition(int count);

    public final void onAdvanced() {
        StringBuffer buffer;
        String label;
        ListItem item;
        int descriptorId;
        SearchDescriptor descriptor = this.game.user;
        // Get category id
        descriptorId = this.listModel.categoryId;
        setPosition(descriptor.getCount(descriptorId));
        // Draw visible items on the screen
        int idx = 10;
        // At most ten rows are drawn: from position 95 in 100 items, five rows.
        if (this.items.size() - position < 10)
            idx = this.items.size() - this.position;
        buffer = new StringBuffer(20);
        for (int i = 0; i < idx; i++) {
            // Get list item from client
            item = (ListItem) this.items.elementAt(i + this.position);
            // Get primary item text
            label = item.label;
            // Fall back to the default item text
            if (label == null) {
                label = descriptor.getDefault(descriptorId);
            }
            buffer.setLength(0);
            // Use this text as item label
            buffer.append(item.getText());
            // Add it to the list
            this.drawItem(buffer.toString(), label);
        }
    }

    public final boolean step() {
        if (super.step()) {
            return true;
        }
        int idx = currentIndex();
        this.listModel.select(idx);
        // Phase 1 tells the next visit not to reset the position, then screen 13 opens with
        // history.
        this.game.phase = 1;
        this.navigator.switchTo(13, true);
        return true;
    }
}
