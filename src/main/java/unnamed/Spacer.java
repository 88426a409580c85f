/*
 * Disabled widget that takes up a fixed width and height in a layout and paints nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Spacer extends Widget
{
    private int fixedWidth;
    
    private int fixedHeight;
    
    /**
     * The width and height are fixed for the spacer's lifetime; no setter changes them.
     */
    public Spacer(final int width, final int height) {
        
        this(width, height, null);
    }
    
    private Spacer(final int width, final int height, final ItemStyle attributes) {
        
        super(null, attributes);
        
        this.disabled = true;
        super.setVisible(true);
        
        this.fixedWidth = width;
        this.fixedHeight = height;
    }
    
    /**
     * Ignores the offered width and returns the constructor's height, even if more space than that
     * is available.
     */
    public final int getPreferredHeight(final int width) {
        
        return this.fixedHeight;
    }
    
    /**
     * Returns the constructor's width even when the offered width is smaller.
     */
    public final int getPreferredWidth(final int availWidth) {
        
        return this.fixedWidth;
    }
    
    public final void paintContent(final Graphics graphics,
                                         final int availWidth,
                                         final boolean selected) {}
}
