package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a piece of text identified by an id, position, length and offset.
 */
public interface TextRenderer extends IndexLookup {
  void drawText(Graphics g, String text, int id, int position, int length, int offset);
}
