package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageEntry extends CellBase {
    private int width;

    private int height;

    public Image image;  

    public long lastUsed;

    private String label;

    public String url;

    public ImageEntry(Container2 hints, LayoutContext hostView, String label,
            String url, int width, int height)
    {
        super(hints);
        this.width = 0;
        this.height = 0;
        this.image = null;
        this.label = label;
        this.url = url;
        this.width = width;
        this.height = height;
        // Creation time; nothing in this class updates it later.
        this.lastUsed = System.currentTimeMillis();

        if (url.startsWith("file://")) {
            byte slash = (byte) '/';
            if ( url.charAt("file://".length()) == slash )
                this.image = LoadContext.getInstance().loadImage(url.substring("file://"
                        .length()));
            else
                this.image = LoadContext.getInstance().loadImage(url.substring("file://".length() - 1));
            if (this.image != null) {
                this.width = this.image.getWidth();
                this.height = this.image.getHeight();
            }
        }
        // A zero width or height, from the arguments or from a failed load, asks the host view to
        // expand its height for this cell.
        if (this.height == 0 || this.width == 0) {
            hostView.expandHeight(this);
        }
    }

    public final void layout(LayoutContext hostView) {
        System.gc();

        // Without an image this runs on every layout, not only at construction.
        if (image == null)
            hostView.expandHeight(this);
        super.width = width;
        super.height = height;
        // Cells sit 4 pixels apart. When the right edge reaches hostView.pageWidth, the cell wraps to
        // lineStart on the next line (lineBottom). Example: x 200, width 40, pageWidth 240 gives 244 >=
        // 240, so it wraps. If even the indent is too wide, the indent drops to 0.
        int right = hostView.x + 4 + super.width;
        int limit = hostView.pageWidth;
        // wrap to the next line when the image does not fit
        if (right >= limit) {
            if (hostView.lineStart + super.width + 4 > limit)
                hostView.lineStart = 0;
            hostView.x = hostView.lineStart;
            hostView.y = hostView.lineBottom;
        }
        // The cell sits 4 pixels right of the current x, and x then moves to its right edge for
        // the next cell.
        x = hostView.x + 4;
        y = hostView.y;
        hostView.x = x + super.width;
        hostView.add(this);
    }

    public final void paint(Graphics graphics) {
        if (this.image == null) {
            if (this.label != null) {
                Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

                graphics.setFont(font);
                graphics.setColor(color);
                // The label is shortened to fit the cell width.
                String text = TextButton.fitText(graphics.getFont(), this.label,
                        this.width);
                
                graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void setImage(Image image) {
        this.image = image;
        int w = this.width;
        int h = this.height;
        if( image != null ){
            this.width = image.getWidth();
            this.height = image.getHeight();
        } else {
            this.width = 0;
            this.height = 0;
        }
        // sizeChanged fires only when the size really changes; clearing the image counts as 0 by
        // 0.
        if( (w != this.width) || (h != this.height) )
            sizeChanged();
    }   
    
}
