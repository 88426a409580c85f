package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a text at x, y, given its measured width and an anchor.
 */
public interface TextRenderer extends IndexLookup {
  void drawText(Graphics g, String text, int x, int y, int width, int anchor);
}
