package unnamed;

public final class PaddedItem extends Container2 {
    public PaddedItem(Container2 parent) {
        super(parent);
    }

    /**
     * Padding is raised by 5 for the children and lowered again after, so callers see 5 left on
     * exit.
     */
    public final void layout(LayoutContext pInfo) {
        pInfo.lineStart = 5;
        pInfo.x = 5;
        // Places this item three pixels below the content height.
        pInfo.y = pInfo.y + font.getHeight() + 3;

        pInfo.lineStart += 5;
        pInfo.x = pInfo.lineStart;

        x = pInfo.x;
        y = pInfo.y;
        super.layout(pInfo);

        width = getContentWidth();
        height = getContentHeight();

        pInfo.lineStart -= 5;
    }
}
