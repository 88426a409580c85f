package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ScrollBar {
  // The image holds three parts of equal height: top cap, thumb, bottom cap
  private Image svin;
  private int color;
  private int scrBGCol;

  /**
   * A null image makes the width 15 and the arrow height 16.
   */
  public ScrollBar(Image svin_image, ItemStyle svin_itemStyle) {
    svin = svin_image;
    loadColors(svin_itemStyle);
  }

  public final int getWidth() {
    if (svin != null) return svin.getWidth();
    return 15;
  }

  public final void paint(Graphics svin_g, int svin_x, int svin_y, int svin_w, int svin_h, int svin_listViewTop, int svin_contentHeight) {
    int svin_thV1 = computeTrackSize(svin_h);
    // The thumb offset scales with the list position, e.g. track 100, top -50, content 200 gives
    // -25; it is clamped to between minus the track size and 0.
    int svin_thV2 = (int) ((float) svin_thV1 * svin_listViewTop / svin_contentHeight);
    if (svin_thV2 > 0) svin_thV2 = 0;
    else if (svin_thV2 < -svin_thV1) svin_thV2 = -svin_thV1;
    drawTrack(svin_g, svin_x, svin_y, svin_w, svin_h);
    drawTop(svin_g, svin_x, svin_y);
    drawBottom(svin_g, svin_x, svin_y, svin_h);
    drawThumb(svin_g, svin_x, svin_y, svin_thV2);
  }

  private int computeTrackSize(int cH1) {
    // Track size is the height less about three arrow heights, e.g. h 120 and arrow 16 gives 120 -
    // 30 - 16 = 74.
    return cH1 - (getArrowHeight()-1) * 2 - getArrowHeight();
  }

  private void drawTrack(Graphics g2, int svin_x, int svin_y, int svin_w, int svin_h) {
    g2.setColor(scrBGCol);
    g2.fillRect(svin_x, svin_y, svin_w-1, svin_h-1);
    g2.setColor(color);
    g2.drawRect(svin_x, svin_y, svin_w-1, svin_h-1);
  }

  private void drawTop(Graphics g2, int svin_x, int svin_y) {
    g2.drawRegion(svin, 0, 0, svin.getWidth(), getArrowHeight(), Sprite.TRANS_NONE, svin_x, svin_y, Graphics.TOP|Graphics.LEFT);
  }

  private void drawBottom(Graphics g2, int svin_x, int svin_y, int svin_h) {
    int svin_arrowHeight = getArrowHeight();
    // The bottom cap is the third slice of the image, anchored at the bottom edge.
    g2.drawRegion(svin, 0, svin_arrowHeight*2, svin.getWidth(), svin_arrowHeight, Sprite.TRANS_NONE, svin_x, svin_y+svin_h, Graphics.BOTTOM|Graphics.LEFT);
  }

  private void drawThumb(Graphics g2, int svin_x, int svin_y, int svin_contentHeight) {
    int svin_arrowHeight = getArrowHeight();
    // The thumb is the middle slice; a negative offset moves it down.
    g2.drawRegion(svin, 0, svin_arrowHeight, svin.getWidth(), svin_arrowHeight, Sprite.TRANS_NONE, svin_x, svin_y+1+(svin_arrowHeight-2)-svin_contentHeight, Graphics.TOP|Graphics.LEFT);
  }

  private int getArrowHeight() {
    // The image is split into three slices of equal height.
    if (svin != null) return svin.getHeight()/3;
    return 16;
  }

  private void loadColors(ItemStyle svin_itemStyle) {
    // Defaults are kept when the style has no value for a key.
    scrBGCol = 0xEEEEEE;
    color = 0xDDDDDD;
    if (svin_itemStyle != null) {
      Integer svin_tempColor = svin_itemStyle.getColor(62);
      if (svin_tempColor != null) scrBGCol = svin_tempColor.intValue();
      svin_tempColor = svin_itemStyle.getColor(41);
      if (svin_tempColor != null) color = svin_tempColor.intValue();
      svin_tempColor = svin_itemStyle.getColor(57);
      if (svin_tempColor != null) {
        // The result of this lookup is not stored.
        svin_tempColor.intValue();
      }
    }
  }
}
