/*
 * Lays out and paints a label item with an image placed to the left or right of its text, above
 * it, below it, or centred over it. A style attribute or setAlignment picks the placement.
 * setBounds measures the image and lets the superclass size the label in the space left over. It
 * then grows width and height to hold both, and stores the image size and a vertical offset.
 * paintContent reads those stored values, so setBounds must run after any change of image or
 * alignment. It draws the image, or the focused image, and then passes shifted coordinates to the
 * superclass to paint the label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem2 extends LabelItem {

	public Image image;
	private Image focusedImage;
	/**
	 * Starts as LEFT; applyStyle sets LEFT, RIGHT, TOP, BOTTOM or HCENTER|VCENTER, and any other
	 * value takes the centred branch in paintContent and the stacked branch in setBounds.
	 */
	private int alignment = Graphics.LEFT;
	/**
	 * Set by setBounds: the image width, plus gapX when the image sits beside the label.
	 */
	private int imageWidth;
	/**
	 * Set by setBounds: the image height, plus gapY when the image is stacked with the label.
	 */
	private int imageHeight;
	/**
	 * How far the label moves down so it is centred beside a taller image; 0 when the label is as
	 * tall as the image or taller.
	 */
	private int verticalOffset;

	public ImageItem2(String label, Image image) {
		this(label, image, null);
	}

	public ImageItem2(String label, Image image, ItemStyle style) {
		super(null, label, 1, style);
		// A null image leaves the item sized and painted as a plain label.
		if(image != null) {
			setImage(image);
		}
	}

	public void setBounds(int width, int height) {
		if(image == null) {
			super.setBounds(width, height);
		} else {
			this.imageWidth = image.getWidth();
			this.imageHeight = image.getHeight();
			if(alignment == Graphics.LEFT || alignment == Graphics.RIGHT) {
				this.imageWidth += gapX;
				// The label gets the width that remains after the image and gap; e.g. 120 wide
				// with a 32-pixel image and gap 4 leaves 84.
				width -= this.imageWidth;
				super.setBounds(width, height - this.imageWidth);
				// If the image is taller, the item takes its height and the label moves down by
				// half the difference; e.g. image 40 and label 20 give an offset of 10.
				if(this.imageHeight > this.height) {
					this.verticalOffset = (this.imageHeight - this.height) / 2;
					this.height = this.imageHeight;
				} else {
					this.verticalOffset = 0;
				}
				// A wrapping label with the image on the right takes the whole remaining width, so
				// the image added after it sits at the item's right edge.
				if(wrap && alignment == Graphics.RIGHT) {
					this.width = width;
				}
				this.width += this.imageWidth;
			} else {
				// The image is stacked above or below the label, so the heights add and the width
				// is the larger of the two.
				this.imageHeight += gapY;
				super.setBounds(width, height);
				this.height += this.imageHeight;
				if(this.imageWidth > this.width) {
					this.width = this.imageWidth;
				}
			}
		}
	}

	public void paintContent(int x, int y, int left, int right, Graphics g) {
		// imageX and imageY are where the image is drawn; x, y and the edges are then moved for the
		// label painted after it.
		int imageX = x;
		int imageY = y;
		int anchor = 0;
		if(image != null) {
			if(alignment == Graphics.LEFT) {
				anchor = Graphics.LEFT | Graphics.TOP;
				// The label starts past the image and its gap, moved down by verticalOffset.
				x += imageWidth;
				left += imageWidth;
				y += verticalOffset;
			} else if(alignment == Graphics.RIGHT) {
				anchor = Graphics.RIGHT | Graphics.TOP;
				// Anchoring the right edge at x + width keeps the image at the item's right edge,
				// and the label's right margin shrinks instead.
				imageX = x + this.width;
				right -= imageWidth;
				y += verticalOffset;
			} else if(alignment == Graphics.TOP) {
				anchor = Graphics.HCENTER | Graphics.TOP;
				// Centered anchors take their x from the left and right edges, not from x or
				// this.width.
				imageX = left + ((right - left) / 2);
				// The label moves below the image by the image height plus gapY.
				y += imageHeight;
			} else if(alignment == Graphics.BOTTOM) {
				anchor = Graphics.HCENTER | Graphics.BOTTOM;
				imageX = left + ((right - left) / 2);
				// The bottom anchor at y + height puts the image's base at the item's bottom, and
				// the label stays at y.
				imageY = y + this.height;
			} else {
				anchor = Graphics.HCENTER | Graphics.VCENTER;
				imageX = left + ((right - left) / 2);
				imageY = y + this.height / 2;
			}
			// The focused image is used only while the item is focused, the parent is not in
			// high-contrast mode and a focused image has been set.
			if(focused && !parent.highContrast && focusedImage != null) {
				g.drawImage(focusedImage, imageX, imageY, anchor);
			} else {
				if(image != null) {
					g.drawImage(image, imageX, imageY, anchor);
				}
			}
		}
		super.paintContent(x, y, left, right, g);
	}

	public void applyStyle(ItemStyle style) {
		super.applyStyle(style);
		Integer val;
		// If attribute 7 is absent, the current alignment is kept; values outside 0 to 4 also
		// leave it unchanged.
		if((val = style.getAttribute(7)) == null) {
			return;
		}
		switch(val.intValue()) {
			case 0: alignment = Graphics.LEFT; break;
			case 1: alignment = Graphics.RIGHT; break;
			case 2: alignment = Graphics.TOP; break;
			case 3: alignment = Graphics.BOTTOM; break;
			case 4: alignment = Graphics.HCENTER | Graphics.VCENTER; break;
		}
	}

	public final void setImage(Image image) {
		dirty = false;
		this.image = image;
	}

	public final void setFocusedImage(Image image) {
		dirty = false;
		this.focusedImage = image;
	}

	public final void setAlignment(int alignment) {
		this.alignment = alignment;
		dirty = false;
	}

}
