package unnamed;

public final class LayoutPass extends Container2 {
    public LayoutPass(Container2 container) {
        super(container);
    }

    // Lays out the children from the current position, then places itself as one block
    public final void layout(LayoutContext context) {
        // The line start is moved to this block's x while its children are measured, then set back
        // to x, so the children wrap inside the block.
        x = context.x;
        y = context.y;
        context.lineStart = context.x;
        super.layout(context);
        context.lineStart = x;
        width = getContentWidth();
        height = getContentHeight();
        context.x = x;
        context.add(this);
        context.y = context.lineBottom;
    }
}
