/*
 * Item that shows an image and can have a separate image for the focused state. Its size is the
 * image size plus padding; the width is capped at maxWidth, the height is not. The background box
 * is sized to the focus image and centred on the normal size, so a larger focus image grows
 * equally on each side. The content draws the chosen image centred on the normal image's centre.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageWidget extends Widget implements SizedItem
{
  private Image image;

   /**
    * Used only when a focused size or paint is asked for; while it is null, the normal image
    * stands in.
    */
   private Image focusImage;

  public ImageWidget(Command cmd, Image image, ItemStyle attributes) {
    super(cmd, attributes);
    this.image = image;
  }

  public final int getPreferredWidth(int maxWidth) 
{
    return computeWidth(maxWidth, false);

  }

   /**
    * Example: image 40 wide with padding 4 + 4 and maxWidth 45 gives min(48, 45) = 45. Without an
    * image only the padding counts.
    */
   private int computeWidth(int maxWidth, boolean isFocus) {
    Image image = isFocus && this.focusImage != null ? this.focusImage : this.image;
    int contentWidth = image != null ? image.getWidth() : 0;
    ItemStyle attr = getAttributes();
    contentWidth += attr.paddingLeft + attr.paddingRight;

    return Math.min(contentWidth, maxWidth);

  }

  public final int getPreferredHeight(int maxHeight) 
{
    return computeHeight(false);
  }

   private int computeHeight(boolean isFocused) {
    Image image = isFocused && this.focusImage != null ? this.focusImage : this.image;
    int contentHeight = image != null ? image.getHeight() : 0;
    ItemStyle attr = getAttributes();

    contentHeight += attr.paddingTop + attr.paddingBottom;

    return contentHeight;

  }

   public final void paintBackground(Graphics g, int maxWidth) {
    int baseX = this.posX;
    int baseY = this.posY;

    int focusWidth = computeWidth(maxWidth, true);
    int focusHeight = computeHeight(true);

    int normalWidth  = computeWidth(maxWidth, false);
    int normalHeight  = computeHeight(false);

    // Example: normal width 48 and focus width 56 place the box 4 px left of posX. Without a focus
    // image the two sizes match and the offset is 0.
    int boxX = baseX + (normalWidth  - focusWidth) / 2;
    int boxY = baseY + (normalHeight  - focusHeight) / 2;

    // General widget background and border
    GraphicsUtils.getInstance()
        .drawBorderedBox(g, boxX, boxY, focusWidth - 1, focusHeight - 1,
            this.getColor(), this.focusColor);
  }

   public final void paintContent(Graphics g, int maxWidth, boolean isFocused) {

    ItemStyle attr = getAttributes();

    int baseX = this.posX;
    int baseY = this.posY;

    // The drawing area starts inside the top and left padding.
    int iconX = baseX + attr.paddingLeft;
    int iconY = baseY + attr.paddingTop;

    Image icon = this.image;
    if (isFocused && this.focusImage != null) icon = this.focusImage;

    if (icon != null) {
      // Centres on the normal image's size (the focus image's without one) even when drawing the
      // focus image, so the two share a centre.
      Image centre = this.image != null ? this.image : icon;
      g.drawImage(icon, iconX + (centre.getWidth() >> 1) , iconY + (centre.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER );
    }
  }

   public final void setImage(Image image) 
{
    this.image = image;
    

  }

   public final void setFocusedImage(Image image) 
{
    this.focusImage = image;

  }
}
