/*
 * Shared drawing helpers held in one screen-sized singleton. It tracks the screen size, draws
 * framed, filled, glowing and gradient boxes with diagonally cut corners, fits text to a pixel
 * width, and schedules timer tasks. The filled and glow boxes paint one row at a time with drawRGB
 * from an int buffer held in the instance, so drawShadowBox, fillRowStrip and drawGlowBox share
 * its contents and refill it only when its first entry differs from the wanted color. The frame
 * and gradient methods use the same side flags: 1 left, 2 top, 4 right, 8 bottom. Device queries
 * are forwarded to KeyMapper and MasterCanvasAbstract.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GraphicsUtils extends AppHost implements Overlay {
    /**
     * Text is split on these separators before wrapping or truncating: a newline and a carriage
     * return, both set in the static block.
     */
    private static final String[] lineSeparators;
    private static final GraphicsUtils INSTANCE;
    /**
     * Lowercased vendor string that isNokia looks for inside the lowercased platform property.
     */
    private static final String vendorName;
    public int width;
    public int height;
    private int halfWidth;
    private int halfHeight;
    private String platform;
    /**
     * Holds ARGB pixels for one row, all of a single color. It is sized at first use to the larger
     * screen dimension and is grown only by drawGlowBox.
     */
    private int[] rowBuffer;
    /**
     * Created on first scheduling and then shared by both scheduling methods, so all their tasks
     * run on this one timer's thread.
     */
    private static Timer timer;
    
    private GraphicsUtils() {
        // The platform property may be absent, in which case platform stays null and isNokia
        // returns false. Lowercasing makes the vendor match case-insensitive.
        this.platform = System.getProperty("microedition.platform");
        if (this.platform != null) this.platform = this.platform.toLowerCase();
    }
    
    public static GraphicsUtils getInstance() {
        return INSTANCE;
    }
    
    public final void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
        // The halves use a right shift, so odd sizes round down: a width of 241 gives 120.
        this.halfWidth = width >> 1;
        this.halfHeight = height >> 1;
    }
    
    /**
     * Follows the size of the screen area.
     */
    public final void onSizeChanged(final int width, final int height) {
        this.setSize(width, height);
    }

    public static int getExtraWidth() {
        return MasterCanvasAbstract.getBaseX();
    }
    
    public static int getExtraHeight() {
        return KeyMapper.getInstance().getExtraHeight();
    }
    
    public static boolean isRotated() {
        return KeyMapper.getInstance().rotated;
    }
    
    public static boolean supportsPointerEvents() {
        return KeyMapper.getInstance().hasPointerEvents();
    }
    
    private boolean isNokia() {
        return this.platform != null && this.platform.indexOf(vendorName) >= 0;
    }
    
    public final boolean isNokiaDevice() {
        return this.isNokia();
    }
    
    /**
     * Draws all four sides with cut corners (flags 15) in the current color.
     */
    public final void drawCornerFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final int corner) {
        this.drawCornerFrameFlags(graphics, x, y, width, height, corner, 15);
    }
    
    // flags: 1 left, 2 top, 4 right, 8 bottom; corners between two flagged sides are cut diagonally
    public static void drawCornerFrameFlags(final Graphics graphics, int x, int y, final int width, final int height, final int corner, final int flags) {
        // Each side starts as a full edge of width-1 or height-1 pixels. When two adjacent sides
        // are both flagged, both are shortened by corner-1 at their shared end and a diagonal
        // joins them. A corner of 1 gives an offset of 0 and square corners. Example: corner 3
        // with left and top set starts the top line at x+2 and the left line at y+2, then draws
        // the diagonal from (x, y+2) to (x+2, y).
        final boolean left = (flags & 0x1) == 0x1;
        final boolean top = (flags & 0x2) == 0x2;
        final boolean right = (flags & 0x4) == 0x4;
        final boolean bottom = (flags & 0x8) == 0x8;
        int topX = x;
        int bottomX = x;
        int leftY = y;
        int rightY = y;
        int topLength = width - 1;
        int bottomLength = width - 1;
        int leftLength = height - 1;
        int rightLength = height - 1;
        final int cornerOffset = corner - 1;
        if (left && top) {
            topX += cornerOffset;
            topLength -= cornerOffset;
            leftY += cornerOffset;
            leftLength -= cornerOffset;
        }
        if (right && top) {
            topLength -= cornerOffset;
            rightY += cornerOffset;
            rightLength -= cornerOffset;
        }
        if (left && bottom) {
            bottomX += cornerOffset;
            bottomLength -= cornerOffset;
            leftLength -= cornerOffset;
        }
        if (right && bottom) {
            bottomLength -= cornerOffset;
            rightLength -= cornerOffset;
        }
        if (top) {
            graphics.drawLine(topX, y, topX + topLength, y);
        }
        if (bottom) {
            graphics.drawLine(bottomX, y + height - 1, bottomX + bottomLength, y + height - 1);
        }
        if (left) {
            graphics.drawLine(x, leftY, x, leftY + leftLength);
        }
        if (right) {
            graphics.drawLine(x + width - 1, rightY, x + width - 1, rightY + rightLength);
        }
        // The diagonals run between the shortened ends computed above, so they meet the straight
        // sides exactly.
        if (left && top) {
            graphics.drawLine(x, y + cornerOffset, x + cornerOffset, y);
        }
        if (right && top) {
            graphics.drawLine(topX + topLength, y, x + width - 1, y + cornerOffset);
        }
        if (left && bottom) {
            graphics.drawLine(x, leftY + leftLength, x + cornerOffset, y + height - 1);
        }
        if (right && bottom) {
            graphics.drawLine(bottomX + bottomLength, y + height - 1, x + width - 1, rightY + rightLength);
        }
    }
    
    /**
     * Fills the box row by row in the fill color, narrowing the first and last corner rows toward
     * the edge, then draws the cut-corner frame over it in the border color. drawRGB is called
     * with alpha processing on, so the fill color's alpha byte takes effect.
     */
    public final void drawShadowBox(final Graphics graphics, final int x, int y, int width, final int height, final int corner, final int fillColor, final int borderColor) {
        final int screenWidth = getInstance().width;
        final int screenHeight = getInstance().height;
        final int visibleHeight = getInstance().height + getExtraHeight();
        if (this.rowBuffer == null) {
            this.rowBuffer = new int[Math.max(screenWidth, screenHeight)];
        }
        // The buffer is refilled only when the color changed. Its first entry stands for the whole
        // buffer because every fill covers all of it.
        if (this.rowBuffer[0] != fillColor) {
            for (int i = 0; i < this.rowBuffer.length; ++i) {
                this.rowBuffer[i] = fillColor;
            }
        }
        // The vertical translation is removed while drawing and added back into each row's y, so
        // rows land where they would under the translation. It is restored before the frame is
        // drawn.
        final int translateY = graphics.getTranslateY();
        graphics.translate(0, -translateY);
        for (int row = 0; row < height; ++row) {
            int rowX = x;
            int rowWidth = width;
            // Example with corner 3: row 0 starts 3 pixels in and is 6 narrower, and row 2 is 1 in
            // and 2 narrower. In the bottom rows the inset grows from 0 at row height-3 to 2 at
            // row height-1.
            if (row < corner) {
                rowX += corner - row;
                rowWidth -= corner - row << 1;
            }
            else if (row >= height - corner) {
                rowX += row - (height - corner);
                rowWidth -= row - (height - corner) << 1;
            }
            // Rows are clipped to the screen width. A row pushed fully off-screen ends up with a
            // width of zero or less and is skipped below.
            if (rowX < 0) {
                rowWidth += rowX;
                rowX = 0;
            }
            if (rowX + rowWidth > screenWidth) {
                rowWidth = screenWidth - rowX;
            }
            // Only rows whose y+row lies from 0 up to, but not including, the screen height plus
            // the extra height are drawn.
            if (y + row >= 0 && y + row < visibleHeight && rowWidth > 0) {
                graphics.drawRGB(this.rowBuffer, 0, rowWidth, rowX, y + row + translateY, rowWidth, 1, true);
            }
        }
        graphics.translate(0, translateY);
        graphics.setColor(borderColor);
        this.drawCornerFrame(graphics, x, y, width, height, corner);
    }
    
    /**
     * Fills the box with fillRowStrip, then outlines the same box with a plain rectangle in the
     * given color.
     */
    public final void drawBorderedBox(final Graphics graphics, final int x, final int y, final int width, final int height, final int fillColor, final int color) {
        this.fillRowStrip(graphics, x, y, width, height, fillColor);
        graphics.setColor(color);
        graphics.drawRect(x, y, width - 1, height - 1);
    }
    
    /**
     * Uses the same row filling as drawShadowBox but without corner cuts. Each row is width-1
     * pixels wide, and a row at y+row equal to 0 is skipped because the test is strictly greater
     * than zero.
     */
    private void fillRowStrip(final Graphics graphics, final int x, final int y, final int width, final int height, final int color) {
        final int screenWidth = getInstance().width;
        final int screenHeight = getInstance().height;
        final int visibleHeight = getInstance().height + getExtraHeight();
        if (this.rowBuffer == null) {
            this.rowBuffer = new int[Math.max(screenWidth, screenHeight)];
        }
        if (this.rowBuffer[0] != color) {
            for (int i = 0; i < this.rowBuffer.length; ++i) {
                this.rowBuffer[i] = color;
            }
        }
        final int translateY = graphics.getTranslateY();
        graphics.translate(0, -translateY);
        for (int row = 0; row < height; ++row) {
            int rowX = x;
            int rowWidth = width - 1;
            if (rowX < 0) {
                rowWidth += rowX;
                rowX = 0;
            }
            if (rowX + rowWidth > screenWidth) {
                rowWidth = screenWidth - rowX;
            }
            if (y + row > 0 && y + row < visibleHeight && rowWidth > 0) {
                graphics.drawRGB(this.rowBuffer, 0, rowWidth, rowX, y + row + translateY, rowWidth, 1, true);
            }
        }
        graphics.translate(0, translateY);
    }
    
    /**
     * Draws a fading shadow to the right of and below a box, one pixel further out per step. Each
     * step draws a vertical strip along the right edge, a horizontal strip along the bottom, and
     * short diagonal segments at the bottom-right corner. The box is first clipped to the screen
     * plus its extra area, and with zero steps nothing is drawn.
     */
    public final void drawGlowBox(final Graphics graphics, final int x, final int y, final int width, final int height, final int corner, final int color, final int steps) {
        final int maxX = this.width + getExtraWidth();
        final int maxY = this.height + getExtraHeight();
        final int rgb = color & 0xFFFFFF;
        // The glow reaches into the extra area, so the buffer is regrown whenever the larger
        // extended dimension exceeds its length.
        if (this.rowBuffer == null || this.rowBuffer.length < Math.max(maxX, maxY)) {
            this.rowBuffer = new int[Math.max(maxX, maxY)];
        }
        final int cornerOffset = corner - 1;
        int boxX = x;
        int boxWidth = width;
        int boxY = y;
        int boxHeight = height;
        if (boxX < 0) {
            boxWidth += boxX;
            boxX = 0;
        }
        else if (boxX + boxWidth > maxX) {
            boxWidth = maxX - boxX;
        }
        if (boxY < 0) {
            boxHeight += boxY;
            boxY = 0;
        }
        else if (boxY + boxHeight > maxY) {
            boxHeight = maxY - boxY;
        }
        final int innerWidth = boxWidth - (corner << 1);
        final int innerHeight = boxHeight - (corner << 1);
        for (int step = 0; step < steps; ++step) {
            // alpha fades from 128 towards 0 with each step outwards
            final int alpha = 128 - 128 / steps * step;
            // 128/steps is integer division: 3 steps give alphas 128, 86 and 44, while 4 steps
            // give 128, 96, 64 and 32. The alpha goes into the top byte, above the color's low 24
            // bits.
            final int shadowColor = (alpha << 24) + rgb;
            if (this.rowBuffer[0] != shadowColor) {
                for (int j = 0; j < this.rowBuffer.length; ++j) {
                    this.rowBuffer[j] = shadowColor;
                }
            }
            final int edgeX = boxX + boxWidth + step;
            if (innerHeight > 0) {
                graphics.drawRGB(this.rowBuffer, 0, 1, edgeX, boxY + corner + step + 1, 1, innerHeight, true);
            }
            final int edgeStartX = boxX + corner + step + 1;
            if (innerWidth > 0) {
                graphics.drawRGB(this.rowBuffer, 0, boxWidth, edgeStartX, boxY + boxHeight + step, innerWidth - 1, 1, true);
            }
            // Each corner row draws two pixels, moving one pixel left and one down per k, which
            // forms the diagonal between the two strips.
            for (int k = 0; k < corner; ++k) {
                graphics.drawRGB(this.rowBuffer, 0, 2, boxX + (boxWidth - 1) + step - k, boxY + boxHeight + step + k - cornerOffset, 2, 1, true);
            }
        }
    }
    
    /**
     * Draws a vertical gradient as one horizontal line per row, each colored by blendColor.
     */
    public final void drawLinearGradient(final Graphics graphics, final int x, final int y, final int width, final int height, final int startColor, final int endColor) {
        this.drawGradient(graphics, x, y, width, height, startColor, endColor, true);
    }
    
    /**
     * Rows (vertical) or columns (horizontal) run from the start color at index 0 toward the end
     * color. The last line uses step length-1 of length, so the exact end color is never drawn: a
     * height of 4 uses steps 0 to 3 of 4.
     */
    private void drawGradient(final Graphics graphics, final int x, final int y, final int width, final int height, final int startColor, final int endColor, final boolean vertical) {
        if (vertical) {
            for (int i = 0; i < height; ++i) {
                graphics.setColor(blendColor(startColor, endColor, i, height));
                graphics.drawLine(x, y + i, x + width - 1, y + i);
            }
        }
        else {
            for (int j = 0; j < width; ++j) {
                graphics.setColor(blendColor(startColor, endColor, j, width));
                graphics.drawLine(x + j, y, x + j, y + height - 1);
            }
        }
    }
    
    public final void drawGradientFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final int corner, final int startColor, final int endColor) {
        this.drawRoundedGradient(graphics, x, y, width, height, corner, startColor, endColor, 15);
    }
    
    /**
     * Works like a vertical gradient, but rows within corner-1 of a flagged top or bottom edge are
     * shortened at the flagged sides, matching the cut corners of drawCornerFrameFlags. Example:
     * corner 3 and height 10 shorten rows 0 to 2 by 2, 1 and 0 pixels at each flagged top corner,
     * and rows 7 to 9 by 0, 1 and 2 at each flagged bottom corner.
     */
    public final void drawRoundedGradient(final Graphics graphics, final int x, final int y, final int width, final int height, final int corner, final int startColor, final int endColor, final int flags) {
        final boolean left = (flags & 0x1) == 0x1;
        final boolean top = (flags & 0x2) == 0x2;
        final boolean right = (flags & 0x4) == 0x4;
        final boolean bottom = (flags & 0x8) == 0x8;
        for (int i = 0; i < height; ++i) {
            graphics.setColor(blendColor(startColor, endColor, i, height));
            int startX = x;
            int endX = x + width - 1;
            final int cornerOffset = corner - 1;
            if (i <= cornerOffset) {
                final int inset = cornerOffset - i;
                int lineWidth = width;
                if (left && top) {
                    startX = x + inset;
                    lineWidth -= inset;
                }
                if (right && top) {
                    // The end is computed from the already shifted start, so with both corners
                    // flagged the row loses inset pixels on each side. Width 20 with inset 2 draws
                    // from x+2 to x+17.
                    endX = startX + (lineWidth - inset) - 1;
                }
            }
            else if (i >= height - cornerOffset - 1) {
                final int inset = i - (height - cornerOffset - 1);
                int lineWidth = width;
                if (left && bottom) {
                    startX = x + inset;
                    lineWidth -= inset;
                }
                if (right && bottom) {
                    endX = startX + (lineWidth - inset) - 1;
                }
            }
            graphics.drawLine(startX, y + i, endX, y + i);
        }
    }
    
    /**
     * Interpolates each 8-bit channel linearly by step/steps using integer division, and drops any
     * alpha. Example: from 0x000000 to 0xFF0000 at step 1 of 2 gives red 255*1/2 = 127, so
     * 0x7F0000. A steps value of zero would throw on the division, but the callers' loops never
     * reach this call then.
     */
    private static int blendColor(final int from, final int to, final int step, final int steps) {
        final int red = from >> 16 & 0xFF;
        final int green = from >> 8 & 0xFF;
        final int blue = from & 0xFF;
        final int mixedRed = red + ((to >> 16 & 0xFF) - red) * step / steps & 0xFF;
        final int mixedGreen = green + ((to >> 8 & 0xFF) - green) * step / steps & 0xFF;
        final int mixedBlue = blue + ((to & 0xFF) - blue) * step / steps & 0xFF;
        return mixedRed << 16 | mixedGreen << 8 | mixedBlue;
    }
    
    /**
     * Splits the text on newline and carriage return, then wraps each resulting line to maxWidth
     * pixels.
     */
    public final String[] wrapText(final String text, final int maxWidth, final Font font) {
        return wrapLines(TextSplitter.split(text, GraphicsUtils.lineSeparators), maxWidth, font);
    }
    
    /**
     * Returns an empty array for null input, and returns the input itself when it is empty or is a
     * single line narrower than maxWidth. Otherwise, lines that fit are trimmed and kept, and
     * longer ones are cut into trimmed pieces. The width of 'W' gives the number of characters a
     * piece is first measured at before the scan grows it one character at a time.
     */
    private static String[] wrapLines(final String[] lines, final int maxWidth, final Font font) {
        if (lines == null) {
            return new String[0];
        }
        if (lines.length == 0) {
            return lines;
        }
        if (lines.length == 1 && font.stringWidth(lines[0]) < maxWidth) {
            return lines;
        }
        final int charWidth = font.charWidth('W');
        final int charsPerLine = maxWidth / charWidth;
        // A maxWidth below the width of 'W' would make charsPerLine zero, so it is refused with an
        // exception.
        if (maxWidth < charWidth) {
            throw new IllegalArgumentException("Maxwidth (" + maxWidth + ") must be greater than " + charWidth);
        }
        final Vector result = new Vector();
        for (int i = 0; i < lines.length; ++i) {
            final String line = lines[i];
            if (font.stringWidth(line) <= maxWidth) {
                result.addElement(line.trim());
            }
            else {
                final char[] chars = new char[line.length()];
                line.getChars(0, chars.length, chars, 0);
                int start = 0;
                // end moves forward one character at a time; after each break it jumps to
                // charsPerLine plus one past the break.
                int end = charsPerLine + 1;
                while (end < line.length()) {
                    // Once the span from start to end reaches maxWidth, the piece is cut. The
                    // search for a separator looks back up to 14 characters from end-1, but never
                    // down to start.
                    if (font.charsWidth(chars, start, end - start) >= maxWidth) {
                        // prefer breaking after a separator among the last few characters
                        int breakAt = end - 1;
                        for (int k = end - 1; k > end - 15 && k > start; --k) {
                            if (" ,;.:-_\n\r/".indexOf(line.charAt(k)) != -1) {
                                breakAt = k + 1;
                                break;
                            }
                        }
                        // Without a separator the cut falls at end-1, so the piece ends one
                        // character short of the span that reached maxWidth.
                        result.addElement(line.substring(start, breakAt).trim());
                        start = breakAt;
                        end = start + charsPerLine;
                    }
                    ++end;
                }
                // An empty leftover is dropped.
                if (start < line.length()) {
                    result.addElement(line.substring(start).trim());
                }
            }
        }
        final String[] wrapped = new String[result.size()];
        for (int k = 0; k < wrapped.length; ++k) {
            wrapped[k] = (String)result.elementAt(k);
        }
        return wrapped;
    }
    
    public final String ellipsize(final String text, final int maxWidth, final Font font) {
        return truncateText(text, "...", maxWidth, font);
    }
    
    /**
     * Returns the first line if it fits. Otherwise it finds the shortest prefix whose width
     * reaches maxWidth minus the suffix width, drops one character, trims it and appends the
     * suffix. Example: maxWidth 60 with a suffix 9 wide gives 51; if the 10-character prefix is
     * the first to reach 51, the result is the first 9 characters plus "...". An empty split
     * returns text unchanged, and if no prefix reaches the limit, text is returned whole.
     */
    private static String truncateText(final String text, final String suffix, final int maxWidth, final Font font) {
        final String[] parts;
        if ((parts = TextSplitter.split(text, GraphicsUtils.lineSeparators)).length <= 0) {
            return text;
        }
        final String firstLine;
        if (font.stringWidth(firstLine = parts[0]) <= maxWidth) {
            return firstLine;
        }
        final int available = maxWidth - font.stringWidth(suffix);
        for (int i = 0; i < firstLine.length(); ++i) {
            if (font.stringWidth(text.substring(0, i)) >= available) {
                // When the available width is zero or less, the empty prefix already reaches it,
                // so only the suffix is returned.
                return (i > 0) ? (text.substring(0, i - 1).trim() + suffix) : suffix;
            }
        }
        return text;
    }
    
    /**
     * Runs the task after delay milliseconds and then every period milliseconds on the shared
     * timer.
     */
    public static void scheduleRepeating(final TimerTask task, final int delay, final int period) {
        if (GraphicsUtils.timer == null) {
            GraphicsUtils.timer = new Timer();
        }
        GraphicsUtils.timer.schedule(task, delay, period);
    }
    
    public static void scheduleOnce(final TimerTask task, final int delay) {
        if (GraphicsUtils.timer == null) {
            GraphicsUtils.timer = new Timer();
        }
        GraphicsUtils.timer.schedule(task, delay);
    }
    
    public static boolean hasKeyboard() {
        return KeyMapper.getInstance().hasKeyboard();
    }
    
    public static boolean hasNavigationKeys() {
        return KeyMapper.getInstance().hasNavigationKeys();
    }
    
    static {
        (lineSeparators = new String[2])[0] = "\n";
        GraphicsUtils.lineSeparators[1] = "\r";
        // INSTANCE is built before vendorName is set. This does no harm because the constructor
        // reads only the platform property, and vendorName is read only when isNokia is called.
        INSTANCE = new GraphicsUtils();
        vendorName = "Nokia".toLowerCase();
        new StringBuffer().append(vendorName).append("E90".toLowerCase());
    }
}
