/*
 * Lays out its children as an indented block under a line gap, then takes its size from their
 * content.
 */
package unnamed;

public final class PaddedItem extends Container2 {
    public PaddedItem(Container2 parent) {
        super(parent);
    }

    public final void layout(LayoutContext context) {
        context.lineStart = 5;
        context.x = 5;
        // The y advance is the font height plus 3: with a font height of 12 and y at 20, the
        // children start at y 35.
        context.y = context.y + font.getHeight() + 3;

        // The indent becomes 10 for the children and is undone after super.layout, so the context
        // leaves with lineStart at 5 whatever value it came in with.
        context.lineStart += 5;
        context.x = context.lineStart;

        x = context.x;
        y = context.y;
        super.layout(context);

        width = getContentWidth();
        height = getContentHeight();

        context.lineStart -= 5;
    }
}
