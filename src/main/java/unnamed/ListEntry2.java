/*
 * A row for a radio-button list that holds an id, a caption, a chosen flag, a text colour and a
 * font, and draws one half of a shared two-state image beside the caption. getSize and measure
 * give the row's height and width, and paintItem uses both to draw an optional focus box before
 * the image and the shortened caption.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListEntry2 {

	private static final Image radioImage= Widget.loadImage("/radiobutton.png");
	private String text;
	private Font font;
	private int textColor;
	/**
	 * Colour from construction, restored by updateAttributes(null).
	 */
	private int defaultTextColor;
	public int id;
	public boolean chosen;
	
	/**
	 * The public constructor passes no style, so rows start with black text in the small plain
	 * system font.
	 */
	public ListEntry2(int index, String text, boolean selected){
		this(index, text, selected, null);		
	}
	
	private ListEntry2(int index, String text, boolean selected, ItemStyle style){
		font= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		textColor= 0x000000;
		defaultTextColor= textColor;
		this.id= index;
		this.text= text;
		this.chosen= selected;
		if(style != null){
			this.textColor= style.textColor;
			this.defaultTextColor= textColor;
			this.font= style.font;
		}
	}
	

	/** If style is null, restore the default text color instead. */
	public final void updateAttributes(ItemStyle style){
		if(style != null){
			this.textColor= style.textColor;
		}else{
			this.textColor= defaultTextColor;
		}
	}

	/**
	 * Height is the taller of the image and the font, or 0 when there is no image and no text or
	 * font.
	 */
	public final int getSize() {
		int iconHeight= 0;
		int textHeight= 0;
		if (radioImage != null) {
			iconHeight= radioImage.getHeight();
		}
		if (text != null && font != null) {
			textHeight= font.getHeight();
		}
		return Math.max(iconHeight, textHeight);
	}
	
	/**
	 * Width is 2 + half the image width + 2 + text width + 2, capped at allotted; e.g. a 32-wide
	 * image and 50-pixel text give 72, and allotted 60 gives 60.
	 */
	public final int measure(int allotted){
		int width= 0;
		width += 2;
		if (radioImage != null) {
			width += radioImage.getWidth() / 2;
			width += 2;
		}
		if (text != null && font != null) {
			width += font.stringWidth(text);
		}
		// Don't hug border
		width += 2;
		return (width < allotted) ? width : allotted;
	}
	
	/** draw at top left of coordinates */
	public final void paintItem(Graphics view, int left, int y, int width, boolean paintSelected) {
		int x= left + 2;
		int textX= x;
		int textY= y;
		int iconY= y;
		int iconHeight= 0;
		int textHeight= 0;
		if (radioImage != null) {
			iconHeight= radioImage.getHeight();
		}
		if (text != null && font != null) {
			textHeight= font.getHeight();
		}
		// Center the lower of icon and text against the taller one
		if (iconHeight > 0 && textHeight > 0){
			if(iconHeight < textHeight){
				// E.g. a 16-high icon beside 20-high text moves down by 2.
				iconY += (textHeight - iconHeight) / 2;
			}else{
				textY += (iconHeight - textHeight) / 2;
			}
		}
		
		if(paintSelected){
			int borderColor= ThemeColors.getBorderColor();
			int focusColor= ThemeColors.getFocusColor();
			int w= measure(width);
			int h= getSize();
			GraphicsUtils.getInstance().drawShadowBox(view, x, y, w, h, 3, 0xAAFFFFFF, borderColor);
			view.setColor(focusColor);
			GraphicsUtils.getInstance().drawCornerFrame(view, x+1, y+1, w-2, h-2, 2);
		}
		if (radioImage != null) {
			// The image holds both states side by side
			int imageWidth= (radioImage.getWidth() / 2);
			// Chosen rows show the right half of the image, the others the left half.
			if (chosen) {
				view.drawRegion(radioImage, imageWidth, 0,
					imageWidth, radioImage.getHeight(), 0,
					x, iconY, Graphics.TOP|Graphics.LEFT);
			} else {
				view.drawRegion(radioImage, 0, 0,
					imageWidth, radioImage.getHeight(), 0,
					x, iconY, Graphics.TOP|Graphics.LEFT);
			}
			textX += imageWidth+2;
		}
		view.setColor(textColor);
		view.setFont(font);
		// Don't hug border
		int remaining= width-textX-2;
		// The caption is cut with an ellipsis to fit the remaining space and is skipped when no
		// space is left.
		if (text != null && remaining > 0 && font != null) {
			view.drawString(GraphicsUtils.getInstance().ellipsize(text, remaining, font), textX, textY, Graphics.TOP|Graphics.LEFT);
		}
	}
	

}
