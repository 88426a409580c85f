/*
 * A list row with a caption, an optional icon and a separator, whose text colour comes from the
 * style or is black without one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RadioListItem extends ItemList {

	private boolean showSeparator= true;
	private int textColor;
	
	public RadioListItem(String text, ItemStyle style) {
		this(text, null, style);
	}

	private RadioListItem(String text, Image icon, ItemStyle style) {
		super(text, icon);
		applyStyle(style);
	}
	
	/** Paints the text centred right of the icon, with a separator line below. */
	public final void paint(Graphics view) {
		int x = left;
		int y = top;
		int w = getWidth();
		measure();
		int iw = 0;
		if(icon != null){
			iw= icon.getWidth();
		}
        // gw is the space right of the icon after two 2-pixel margins and sx its centre; e.g.
        // width 100 and a 20-wide icon give gw 76 and sx left + 60.
        int gw = w - 2 - iw - 2;
        int sx = left + 2 + iw + gw / 2;
		
		view.setColor(textColor);
		view.setFont(font);
		if (text != null) {
		    view.drawString(text, sx, y, Graphics.TOP|Graphics.HCENTER);
		}
	    if (icon != null) {
	        view.drawImage(icon, left+2, y, Graphics.TOP|Graphics.LEFT);
	    }
	    if(showSeparator){
			y += font.getHeight();
			view.setColor(0xAAAAAA);
			// A grey line and then a black one a pixel lower and to the right give the separator a
			// shadow.
			view.drawLine(x + 10, y, x + w - 10, y);
			view.setColor(0x000000);
			view.drawLine(x + 10 + 1, y + 1, x + w - 10 + 1, y + 1);
	    }
	}

	private void applyStyle(ItemStyle style){
		textColor= 0x000000;
		if(style != null){
			Integer value;
			if((value= style.getAttribute(37)) != null){
				value.intValue();
			}
			textColor= style.textColor;
		}
	}

}
