/*
 * Vertical scroll bar drawn from a three-part image. paint fills and outlines the track in the
 * style's colors, draws the top and bottom caps, and places the thumb by how far the list is
 * scrolled. Without an image the sizes fall back to a width of 15 and a part height of 16.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ScrollBar {
  // The image holds three parts of equal height: top cap, thumb, bottom cap
  private Image image;
  private int color;
  private int scrBGCol;

  public ScrollBar(Image image, ItemStyle style) {
    this.image = image;
    loadColors(style);
  }

  public final int getWidth() {
    if (image != null) return image.getWidth();
    return 15;
  }

  public final void paint(Graphics g, int x, int y, int w, int h, int listViewTop, int contentHeight) {
    int trackSize = computeTrackSize(h);
    // The offset is the scroll position scaled to the track and kept within -trackSize..0.
    // Example: trackSize 154, listViewTop -100 and contentHeight 400 give -38.5, which is
    // truncated to -38.
    int thumbOffset = (int) ((float) trackSize * listViewTop / contentHeight);
    if (thumbOffset > 0) thumbOffset = 0;
    else if (thumbOffset < -trackSize) thumbOffset = -trackSize;
    drawTrack(g, x, y, w, h);
    drawTop(g, x, y);
    drawBottom(g, x, y, h);
    drawThumb(g, x, y, thumbOffset);
  }

  private int computeTrackSize(int height) {
    // Track length is the height less two parts each shortened by one pixel, less one more part;
    // with part height 16 and h 200 it is 200 - 30 - 16 = 154.
    return height - (getArrowHeight()-1) * 2 - getArrowHeight();
  }

  private void drawTrack(Graphics g, int x, int y, int w, int h) {
    g.setColor(scrBGCol);
    g.fillRect(x, y, w-1, h-1);
    g.setColor(color);
    g.drawRect(x, y, w-1, h-1);
  }

  private void drawTop(Graphics g, int x, int y) {
    g.drawRegion(image, 0, 0, image.getWidth(), getArrowHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP|Graphics.LEFT);
  }

  private void drawBottom(Graphics g, int x, int y, int h) {
    int arrowHeight = getArrowHeight();
    g.drawRegion(image, 0, arrowHeight*2, image.getWidth(), arrowHeight, Sprite.TRANS_NONE, x, y+h, Graphics.BOTTOM|Graphics.LEFT);
  }

  private void drawThumb(Graphics g, int x, int y, int thumbOffset) {
    int arrowHeight = getArrowHeight();
    // An offset of 0 puts the thumb at y + part height - 1, just under the top cap; an offset of
    // -38 moves it 38 pixels down.
    g.drawRegion(image, 0, arrowHeight, image.getWidth(), arrowHeight, Sprite.TRANS_NONE, x, y+1+(arrowHeight-2)-thumbOffset, Graphics.TOP|Graphics.LEFT);
  }

  private int getArrowHeight() {
    if (image != null) return image.getHeight()/3;
    return 16;
  }

  private void loadColors(ItemStyle style) {
    // These defaults stay when there is no style or the style lacks colors 62 and 41.
    scrBGCol = 0xEEEEEE;
    color = 0xDDDDDD;
    if (style != null) {
      Integer value = style.getColor(62);
      if (value != null) scrBGCol = value.intValue();
      value = style.getColor(41);
      if (value != null) color = value.intValue();
      value = style.getColor(57);
      if (value != null) {
        value.intValue();
      }
    }
  }
}
