package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws map items, labels, icons and the cursor into the map buffer.
 * <p>
 * Items come from LabelPlacer buckets, one bucket per level. A shape node (type 0 or more) holds
 * its points {x0, y0, x1, y1, ...} in map coordinates in children and is drawn in the colour and
 * line width the format description gives its type; one point is a dot, more a line. Pass 0
 * draws the casing of lines, pass 1 their fill. A label node (type -1, -2, -3) holds its map
 * anchor in children (the segment's ends for -1); each frame projects it into its values,
 * relative to the view centre, in the form LabelPlacer.placeLabels reads. At night every colour
 * is inverted, the text colours (GeometryMath) too.
 */
public final class MapRenderer {

    /** hotspots (selectable items) and label rectangles of the last full render */
    public Vector hotspots = new Vector();
    public Vector labels = new Vector();
    /** set while the view follows the position: the cursor is not drawn */
    public boolean tracking;
    /** whether the scale bar is drawn */
    public boolean renderFlag = true;
    /** night colours */
    public boolean night;

    private Canvas2 graphics;
    private final LayoutHelper layout;
    private Viewport viewport;
    private final int bottomLip;
    private final Bitmap arrow;
    private final Bitmap endpoint;
    private final int iconMode;
    private final MapView owner;
    private DataSource dataSource;
    private float scale;
    /** placers drawn in this frame, whose labels flushLabels places */
    private Vector framePlacers = new Vector();
    /** markers queued while drawing, drawn by flushPending */
    private Vector pendingMarkers = new Vector();
    private int itemCount;

    public MapRenderer(Canvas2 graphics, LayoutHelper layout, Viewport viewport, int bottomLip,
            Bitmap arrow, Bitmap endpoint, int iconMode, MapView owner) {
        this.graphics = graphics;
        this.layout = layout;
        this.viewport = viewport;
        this.bottomLip = bottomLip;
        this.arrow = arrow;
        this.endpoint = endpoint;
        this.iconMode = iconMode;
        this.owner = owner;
    }

    /**
     * Draws the busy indicator of a view whose buffer is not ready: a ring of eight dots, the lit
     * one chosen by the render state.
     */
    public static void paint(Canvas2 g, int x, int y, int anchor, int renderState) {
        int r = 8;
        if ((anchor & Graphics.HCENTER) == 0) {
            // A ring not centred on the anchor is moved by its radius, so its edge rather than its
            // centre sits at x or y.
            x += ((anchor & Graphics.RIGHT) != 0) ? -r : r;
        }
        if ((anchor & Graphics.VCENTER) == 0) {
            y += ((anchor & Graphics.BOTTOM) != 0) ? -r : r;
        }
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            int px = x + (int) (Math.cos(a) * r);
            int py = y + (int) (Math.sin(a) * r);
            // The low three bits choose the lit dot; dot 0 is right of centre and, with y growing
            // downward, the rest follow clockwise in 45-degree steps.
            g.setColor((i == (renderState & 7)) ? 0x000000 : 0xA0A0A0);
            g.fillRect(px - 1, py - 1, 3, 3);
        }
    }

    public final void setGraphics(Canvas2 graphics) {
        this.graphics = graphics;
    }

    public final void setViewport(Viewport viewport) {
        this.viewport = viewport;
    }

    /** Starts drawing the items of a frame; the text colours follow night and day. */
    public final void prepare(DataSource dataSource, float scale) {
        this.dataSource = dataSource;
        this.scale = scale;
        // These colours are static and shared, so each frame sets them again to follow a change of
        // night.
        GeometryMath.textColor = color(dataSource.getTextColor());
        GeometryMath.backgroundColor = color(dataSource.getBackgroundColor());
    }

    /** Starts a frame; at night the background is filled again in its night colour. */
    public final void resetFrame() {
        // Needs the data source from prepare; by day the background is left as it is.
        if (this.night && this.dataSource != null) {
            this.graphics.setColor(color(this.dataSource.getBackgroundColor()));
            this.graphics.fillRect(0, 0, this.layout.width, this.layout.height);
        }
        this.framePlacers.removeAllElements();
        this.pendingMarkers.removeAllElements();
        this.itemCount = 0;
    }

    public final void resetHotspots() {
        // A new Vector instead of clearing, so a list handed out earlier keeps its entries.
        this.hotspots = new Vector();
    }

    public final void resetLabels() {
        this.labels = new Vector();
    }

    public final void beginItems() {
        this.itemCount = 0;
    }

    public final void resetItems() {
        this.framePlacers.removeAllElements();
    }

    public final void finishFrame(Viewport viewport) {
        this.viewport = viewport;
        this.pendingMarkers.removeAllElements();
    }

    /**
     * Draws the nodes of one level of a placer. Pass 0 draws casings (only when startPass is 0),
     * pass 1 the shapes; labels are projected on pass 1 so flushLabels can place them. Point items
     * with a label become hotspots; with pendingFlag set, point symbols are queued as markers.
     */
    public final void drawItem(LabelPlacer item, int level, int pass, int startPass, int[] bounds,
            int offset, boolean pendingFlag, Vector pending, boolean dirtyIterate,
            Viewport vp) {
        Vector bucket = item.getBucket(level);
        // Nothing is drawn before prepare has given a data source.
        if (bucket == null || bucket.size() == 0 || this.dataSource == null) {
            return;
        }
        // A placer is recorded once per frame, on pass 1 only, so flushLabels places its labels
        // once.
        if (pass == 1 && !this.framePlacers.contains(item)) {
            this.framePlacers.addElement(item);
        }
        Graphics g = this.graphics.graphics;
        int size = bucket.size();
        for (int i = 0; i < size; i++) {
            LayoutNode node = (LayoutNode) bucket.elementAt(i);
            if (node.type < 0) {
                if (pass == 1) {
                    projectLabel(node, vp);
                }
                continue;
            }
            int[] v = node.children;
            // Bounds are {minX, maxX, minY, maxY} in map units; items with no whole point or
            // wholly outside are skipped.
            if (v == null || v.length < 2 || !intersects(v, bounds)) {
                continue;
            }
            int color = color(this.dataSource.colorOf(node.type));
            int width = this.dataSource.widthOf(node.type);
            // Two or three values make one point; a third value is ignored.
            if (v.length < 4) {
                // a point item
                if (pass == 1) {
                    // Projected even when a marker is queued, since the hotspot needs the screen
                    // point.
                    int[] p = vp.toScreen(v[0], v[1]);
                    if (pendingFlag && pending != null && this.endpoint != null) {
                        pending.addElement(new Marker2(v[0], v[1], this.endpoint));
                    } else {
                        g.setColor(color);
                        g.fillArc(p[0] - width, p[1] - width, width * 2 + 1, width * 2 + 1, 0, 360);
                    }
                    if (node.label != null) {
                        // The hotspot is a box reaching 8 pixels each way from the point.
                        this.hotspots.addElement(new Hotspot(p[0] - 8, p[1] - 8, p[0] + 8,
                                p[1] + 8, node.label, item));
                    }
                }
                continue;
            }
            if (pass == 0) {
                if (startPass != 0) {
                    continue;
                }
                g.setColor(darker(color));
                // Two pixels wider and three quarters as bright, so the pass 1 fill leaves a
                // one-pixel dark border on each side.
                width += 2;
            } else {
                g.setColor(color);
            }
            int[] prev = vp.toScreen(v[0], v[1]);
            // A trailing odd value is ignored.
            for (int k = 2; k + 1 < v.length; k += 2) {
                int[] p = vp.toScreen(v[k], v[k + 1]);
                line(g, prev[0], prev[1], p[0], p[1], width);
                prev = p;
            }
            this.itemCount++;
        }
    }

    /** A colour of the format description as drawn: inverted at night. */
    private int color(int rgb) {
        // Each channel is inverted and the top byte dropped: 0x336699 becomes 0xCC9966.
        return (this.night ? ~rgb : rgb) & 0xFFFFFF;
    }

    private static boolean intersects(int[] v, int[] bounds) {
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int k = 0; k + 1 < v.length; k += 2) {
            minX = Math.min(minX, v[k]);
            maxX = Math.max(maxX, v[k]);
            minY = Math.min(minY, v[k + 1]);
            maxY = Math.max(maxY, v[k + 1]);
        }
        // Touching edges count as overlapping.
        return !(maxX < bounds[0] || minX > bounds[1] || maxY < bounds[2] || minY > bounds[3]);
    }

    private static int darker(int color) {
        // Multiplying before dividing keeps precision: 255 becomes 191.
        int r = ((color >> 16) & 0xFF) * 3 / 4;
        int gr = ((color >> 8) & 0xFF) * 3 / 4;
        int b = (color & 0xFF) * 3 / 4;
        return (r << 16) | (gr << 8) | b;
    }

    private static void line(Graphics g, int x0, int y0, int x1, int y1, int width) {
        int half = width >> 1;
        // Wider lines are parallel one-pixel lines, shifted in x for steep ones and in y
        // otherwise; even widths come out one wider, as width 4 gives five lines.
        if (width <= 1) {
            g.drawLine(x0, y0, x1, y1);
            return;
        }
        boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);
        for (int d = -half; d <= half; d++) {
            if (steep) {
                g.drawLine(x0 + d, y0, x1 + d, y1);
            } else {
                g.drawLine(x0, y0 + d, x1, y1 + d);
            }
        }
    }

    /** Projects a label node's map anchor into its values, relative to the view centre. */
    private void projectLabel(LayoutNode node, Viewport vp) {
        int[] c = node.children;
        if (c == null || c.length < 2) {
            return;
        }
        int cx = this.layout.width >> 1;
        int cy = this.layout.height >> 1;
        int[] a = vp.toScreen(c[0], c[1]);
        // An array of at least seven values is reused; a shorter or missing one is replaced.
        if (node.values == null || node.values.length < 7) {
            node.values = new int[7];
        }
        int[] v = node.values;
        if (node.type == -1) {
            // The last coordinate pair is the segment's far end.
            int[] b = vp.toScreen(c[c.length - 2], c[c.length - 1]);
            v[2] = a[0] - cx;
            v[3] = a[1] - cy;
            v[4] = b[0] - cx;
            v[5] = b[1] - cy;
            int dx = v[2] - v[4];
            int dy = v[3] - v[5];
            // The squared screen length: ends (10, 0) and (-20, 40) give 30 * 30 + 40 * 40 = 2500.
            v[6] = dx * dx + dy * dy;
        } else {
            v[1] = a[0] - cx;
            v[2] = a[1] - cy;
            // Marks the node as placed somewhere, so placeLabels does not skip it as degenerate.
            v[3] = 1;
        }
    }

    /** Places the labels of the placers drawn this frame and draws them. */
    public final void flushLabels() {
        int cx = this.layout.width >> 1;
        int cy = this.layout.height >> 1;
        for (int i = 0; i < this.framePlacers.size(); i++) {
            LabelPlacer placer = (LabelPlacer) this.framePlacers.elementAt(i);
            // Labels are placed anew every frame; the results come back in placedLabels.
            placer.placeLabels(this.tracking, this.layout);
            Vector placed = placer.placedLabels;
            for (int j = 0; j < placed.size(); j++) {
                Object[] placement = (Object[]) placed.elementAt(j);
                // Each placement is {text or pixels, box, at}; at[1] and at[2] are offsets from
                // the view centre.
                int[] box = (int[]) placement[1];
                int[] at = (int[]) placement[2];
                if (placement[0] instanceof int[]) {
                    // a label turned along its road: ARGB pixels after its width and height
                    int[] pixels = (int[]) placement[0];
                    // Offset 2 skips the width and height; the scan length is the width. Turned
                    // labels are not added to labels.
                    this.graphics.drawPixels(pixels, 2, pixels[0], cx + at[1], cy + at[2],
                            pixels[0], pixels[1], true);
                } else {
                    String text = (String) placement[0];
                    this.graphics.setColor(GeometryMath.textColor);
                    this.graphics.setFont(GeometryMath.boldFont);
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    this.graphics.drawText(text, cx + at[1], cy + at[2], 20);
                    this.labels.addElement(new TaggedRect(cx + box[0], cy + box[3], cx + box[1],
                            cy + box[2], text, at[0]));
                }
            }
        }
    }

    /** Drops the markers queued during the frame; MapView draws its own pending list. */
    public final void flushPending() {
        this.pendingMarkers.removeAllElements();
    }

    /**
     * Tells the renderer an item's labels were placed anew (placed false: not drawn yet). Nothing
     * is kept per placement: flushLabels draws every placement of the frame's placers each frame,
     * and the placements stay with their placer until the view moves (LabelPlacer.clearPlaced).
     */
    public final void setPlaced(Vector placedLabels, boolean placed) {
    }

    /** The label of a label node of the placer lying within six pixels of the map point. */
    public final String findLabel(long x, long y, LabelPlacer item, float scale) {
        // six pixels in map units: metres per pixel times MC2 units per metre
        long tolerance = (long) (6 * scale * 107.17f) + 1;
        // Levels are searched from 0 up, and the first match wins.
        for (int level = 0; level <= 15; level++) {
            Vector bucket = item.getBucket(level);
            if (bucket == null) {
                continue;
            }
            for (int i = 0; i < bucket.size(); i++) {
                LayoutNode node = (LayoutNode) bucket.elementAt(i);
                int[] c = node.children;
                if (node.label == null || node.type >= 0 || c == null || c.length < 2) {
                    continue;
                }
                // A square window around the first anchor pair; for type -1 that is the segment's
                // start.
                if (Math.abs(c[0] - x) <= tolerance && Math.abs(c[1] - y) <= tolerance) {
                    return node.label;
                }
            }
        }
        return null;
    }

    /** Shades the part of the view beyond the top (true) or bottom edge of the coordinate range. */
    public final void drawEdge(boolean top, int[] bounds, Viewport vp) {
        // Projecting the extreme y value gives the screen row where the coordinate range ends.
        int[] p = vp.toScreen((int) vp.getCenterX(), top ? Integer.MIN_VALUE : Integer.MAX_VALUE);
        this.graphics.setColor(0x808080);
        if (top) {
            this.graphics.fillRect(0, p[1], this.layout.width, this.layout.height - p[1]);
        } else {
            this.graphics.fillRect(0, 0, this.layout.width, p[1]);
        }
    }

    /** Draws the label box under the cursor, above the bottom lip. */
    public final void drawLabel(Canvas2 g, int left, int right, int bottom, String text) {
        IndexLookup font = GeometryMath.plainFont;
        int w = font.stringWidth(text) + 6;
        int h = font.getHeight() + 4;
        // Centred between left and right; text 40 pixels wide gives a box 46 wide.
        int x = left + ((right - left - w) >> 1);
        int y = bottom - this.bottomLip - h - 2;
        g.fillRectColor(x, y, w, h, 0xC0FFFFE0);
        g.setColor(0x000000);
        // drawRect covers one pixel more than its size, so w - 1 and h - 1 outline exactly the
        // filled box.
        g.drawRect(x, y, w - 1, h - 1);
        g.setFont(font);
        g.drawText(text, x + 3, y + 2, 20);
    }

    public final void drawIcon(Bitmap icon, int x, int y, Canvas2 g) {
        // An x of Integer.MAX_VALUE means there is no position.
        if (icon == null || x == Integer.MAX_VALUE) {
            return;
        }
        int[] p = this.viewport.toScreen(x, y);
        g.drawImage(icon, p[0], p[1], Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void drawMarker(Bitmap symbol, int x, int y) {
        if (symbol != null) {
            // The symbol's bottom centre sits on the point.
            this.graphics.drawImage(symbol, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /** The cross-hair cursor; thicker when it is over a selectable item. */
    public final void drawCursor(int x, int y, Canvas2 g, boolean selected) {
        if (this.tracking) {
            return;
        }
        g.setColor(selected ? 0xD00000 : 0x000000);
        // Each arm runs from 6 pixels before the point to 6 after; the selected one is 2 thick,
        // growing right and down.
        g.fillRect(x - 6, y, 13, selected ? 2 : 1);
        g.fillRect(x, y - 6, selected ? 2 : 1, 13);
    }

    /** Draws the position icon at the centre, moved down by the vertical offset. */
    public final void drawCenterIcon(Bitmap icon, int verticalOffset) {
        if (icon != null) {
            this.graphics.drawImage(icon, this.layout.centerX, this.layout.centerY
                    + verticalOffset, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * The position arrow at a map point. heading is the map angle (pi/2 north up); the arrow
     * points along the heading, which is screen up when the map turns with it.
     */
    public final void drawTarget(int x, int y, float heading, Canvas2 g) {
        if (x == Integer.MAX_VALUE) {
            return;
        }
        int[] p = this.viewport.toScreen(x, y);
        // The bitmap is used only in icon mode 0 and is never turned.
        if (this.arrow != null && this.iconMode == 0) {
            g.drawImage(this.arrow, p[0], p[1], Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        // Heading pi/2 gives angle 0 and a tip 9 pixels straight up; while tracking the tip always
        // points up. The back corners lie 2.5 radians either side, 7 pixels out.
        double a = (this.tracking) ? 0 : heading - Math.PI / 2;
        int tipX = p[0] + (int) (Math.sin(a) * 9);
        int tipY = p[1] - (int) (Math.cos(a) * 9);
        g.setColor(0x0000C0);
        g.graphics.fillTriangle(tipX, tipY, p[0] + (int) (Math.sin(a + 2.5) * 7),
                p[1] - (int) (Math.cos(a + 2.5) * 7), p[0] + (int) (Math.sin(a - 2.5) * 7),
                p[1] - (int) (Math.cos(a - 2.5) * 7));
    }

    /** The scale bar: a bar of a round distance, its right end at x, drawn above y. */
    public final void drawScale(Canvas2 g, int x, int y, float scale) {
        if (!this.renderFlag || scale <= 0) {
            return;
        }
        int meters = 1;
        // Scale is metres per pixel. The bar is the longest 1, 2 or 5 times a power of ten under
        // 60 pixels: scale 2 gives 100 m, 50 pixels.
        while (meters * 10 / scale < 60 && meters < 10000000) {
            meters *= 10;
        }
        if (meters * 5 / scale < 60) {
            meters *= 5;
        } else if (meters * 2 / scale < 60) {
            meters *= 2;
        }
        int len = (int) (meters / scale);
        g.setColor(GeometryMath.textColor);
        // The bar ends 2 pixels left of x, with 5-pixel ticks at both ends.
        g.fillRect(x - len - 2, y - 2, len, 2);
        g.fillRect(x - len - 2, y - 5, 1, 5);
        g.fillRect(x - 3, y - 5, 1, 5);
        StringBuffer sb = new StringBuffer();
        TextFormatter.getInstance().appendDistance(meters, sb);
        g.setFont(GeometryMath.plainFont);
        g.drawText(sb.toString(), x - 2, y - 6, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /** Frames the drawn area when it is rotated, so its edges stay visible. */
    public final void drawBounds(int[] bounds, float[] projection) {
        // a turn of less than a ten-thousandth of a radian is north up
        if (projection == null || Math.abs(projection[1]) <= Math.abs(projection[0]) * 1e-4f) {
            return;
        }
        this.graphics.setColor(0xC0C0C0);
        this.graphics.drawRect(0, 0, this.layout.width - 1, this.layout.height - 1);
    }
}
