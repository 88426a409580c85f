package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A cell of a page: its place and size after layout, its colours, font and padding (taken from
 * the container that holds it, its style) and the colour it is outlined in when it has the focus
 * (focusColor).
 */
public abstract class CellBase {

	public int x;
	public int y;
	public int width;
	public int height;
	public Font font;
	public int gap;
	public int bgColor;
	public int color;
	/**
	 * Fixed at construction; setStyle changes only this cell's own copies of the values.
	 */
	public final Container2 style;
	public int padding;

	/**
	 * Takes color, background color, font and padding from the style, if any.
	 */
	public CellBase(Container2 style){
		// font stays null when there is no style.
		width= 0;
		height= 0;
		x= 0;
		y= 0;
		gap= 0;
		color= 0;
		bgColor= 0xFFFFFF;
		padding= 0;
		if(style != null){
			color= style.color;
			bgColor= style.bgColor;
			font= style.font;
			padding= style.padding;
		}
		this.style= style;	
	}
	
	public void handle(UiEvent event) {}

	/** Places this cell at the layout cursor and moves the cursor on. */
	public abstract void layout(LayoutContext context);

    /** Paint the view of this component. */
    public abstract void paint(Graphics view);

	public final int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getMinHeight() {
		return height;
	}
	
	/**
	 * Font and style container are left unchanged.
	 */
	public void setStyle(int color, int bgcolor, int padding) {
		this.color= color;
		this.bgColor= bgcolor;
		this.padding= padding;
	}
	
	public boolean attached;

	/** Cleared cells are not painted by the page. */
	public boolean visible = true;

	/** The colour the focus is drawn in. */
	public int focusColor;

	/** Marks this cell as part of the page shown. */
	public void attachTo(LayoutContext page) {
		attached= true;
	}

	public void setBounds(int x, int y, int focusColor) {
		this.x= x;
		this.y= y;
		this.focusColor= focusColor;
	}

	/** The cell's size changed after layout: the page is laid out again. */
	public void sizeChanged() {
		LoadContext.getInstance().resized= true;
	}

	/**
	 * Clears the attached flag, position and size.
	 */
	public void reset() {
		attached= false;
		x= 0;
		y= 0;
		width= 0;
		height= 0;
	}
	
	/**
	 * If attached, resets this cell and detaches its style container.
	 */
	public void detach() {
		// Does nothing when not attached.
		if(attached){
			reset();
			if(this.style != null){
				this.style.detach();
			}
		}
	}

}
