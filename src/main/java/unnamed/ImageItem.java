/*
 * A form item that shows an image when one is set, and otherwise a single line of text. setBounds
 * reports the content size from the image or from the text in the item's font, and paintContent
 * draws the same choice. applyStyle supplies the text color and font that both use.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends FormItem {
    private Image image;
    private String text;
    private int textColor;
    private Font font;
    
    public ImageItem(final String label, final Image image, final int layout, final String text) {
        this(label, image, layout, text, 0, null);
    }
    
    private ImageItem(final String label, final Image image, final int layout, final String text, final int mode, final ItemStyle itemStyle) {
        super(label, layout, mode, itemStyle);
        this.image = image;
        this.text = text;
    }
    
    /**
     * The anchors combine Graphics constants: 17 is HCENTER|TOP at the middle of the area, 24 is
     * RIGHT|TOP at the right edge, and 20 is LEFT|TOP at the left edge. LEFT|TOP is also used when
     * the item is not aligned.
     */
    public final void paintContent(final int left, final int top, final int bottom, final int right, final Graphics graphics) {
        if (this.image != null) {
            if (this.aligned) {
                if (this.centered) {
                    graphics.drawImage(this.image, left + (right - left) / 2, top, 17);
                }
                else if (this.rightAligned) {
                    graphics.drawImage(this.image, right, top, 24);
                }
                else {
                    graphics.drawImage(this.image, left, top, 20);
                }
            }
            else {
                graphics.drawImage(this.image, left, top, 20);
            }
        }
        else {
            if (this.text == null) {
                return;
            }
            int color = this.textColor;
            // Without a style color, the theme's text color is used instead.
            if (!this.useStyleColor) {
                color = ThemeColors.getTextColor();
            }
            graphics.setColor(color);
            graphics.setFont(this.font);
            graphics.drawString(this.text, left, top + 1, 20);
        }
    }
    
    public final void setBounds(final int availableWidth, final int availableHeight) {
        if (this.image != null) {
            this.contentHeight = this.image.getHeight();
            this.contentWidth = this.image.getWidth();
        }
        else if (this.text != null) {
            if (this.font == null) {
                // With no font from a style, the default font is stored here and then reused by
                // paintContent.
                this.font = Font.getDefaultFont();
            }
            this.contentHeight = this.font.getHeight();
            this.contentWidth = this.font.stringWidth(this.text);
        }
        else {
            this.contentHeight = 0;
            this.contentWidth = 0;
        }
    }
    
    public final void applyStyle(final ItemStyle itemStyle) {
        super.applyStyle(itemStyle);
        this.textColor = itemStyle.textColor;
        this.font = itemStyle.font;
    }
}
