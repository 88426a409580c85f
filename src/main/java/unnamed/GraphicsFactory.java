/*
 * Builds the MIDP-backed drawing objects that the rest of the program asks for: fonts, bitmaps,
 * sprites, a canvas and an animation player. Bitmap loading and sprite creation go through the
 * static ImageLoader, which setResourceLoader must install first.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GraphicsFactory extends ResourceFactory
{
	private static ImageLoader resourceLoader = null;

	public final IndexLookup getFont(int size, int style) throws IllegalArgumentException
	{
		// Size 3 gets MapFont; sizes 0 to 2 map to MIDP sizes, and toFontSize throws for anything
		// else.
		if (size == 3)
		{
			return new MapFont();
		}
		Font f = Font.getFont(Font.FACE_MONOSPACE, fontStyleFlags(style), toFontSize(size));
		return new MidpFont(f);
	}

	private static int toFontSize(int size)
	{
		switch (size)
		{
			case 0:
				return Font.SIZE_SMALL;
			case 1:
				return Font.SIZE_MEDIUM;
			case 2:
				return Font.SIZE_LARGE;
		}
		throw new IllegalArgumentException("WFont size " + size + " is not a proper size");
	}

	private static int fontStyleFlags(int style)
	{
		if (style == 0) {
			return 0;
		}
		// Bit 0 selects bold and bit 1 italic; underline is added only when both are set, so style
		// 3 gives bold, italic and underlined.
		int m = 0;
		if ((style & 0x1) == 1) {
			m = Font.STYLE_BOLD;
		}
		if ((style & 0x3) == 3) {
			m |= Font.STYLE_UNDERLINED;
		}
		if ((style & 0x2) == 2) {
			m |= Font.STYLE_ITALIC;
		}
		return m;
	}

	public final Bitmap createImageFromBytes(byte[] imagedata, int imageoffset, int imagelength)
	{
		return new MidpBitmap(Image.createImage(imagedata, imageoffset, imagelength));
	}

	public final Bitmap createImage(int width, int height)
	{
		return new MidpBitmap(Image.createImage(width, height));
	}

	public final Bitmap loadBitmap(String fName)
	{
		Image i;
		// A null from the loader is passed on as a null Bitmap.
		if ((i = resourceLoader.loadImage(fName)) == null) {
			return null;
		}
		return new MidpBitmap(i);
	}

	public final Bitmap createEmptyImage()
	{
		return new MidpBitmap();
	}

	public final MidpSprite createSprite()
	{
		Sprite spr = resourceLoader.createSprite();
		return new MidpSprite(spr);
	}

	public final Bitmap createBitmap(Image img)
	{
		if (img == null) {
			return null;
		}
		return new MidpBitmap(img);
	}

	public final MidpCanvas createView(NavigationScreen cont, ScreenListener updateListener)
	{
		return new MidpCanvas(cont, updateListener);
	}

	/** The player of the waiting animation drawn over the map. */
	public final Player createPlayer()
	{
		return new Player();
	}

	public static void setResourceLoader(ImageLoader rl) {
		resourceLoader = rl;
	}
}
