package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The animated busy icon of waiting screens: a ring of dots, one of them lit, drawn with lcdui
 * Graphics. refresh moves the light on by one dot; load starts it from the top again.
 */
public final class Icon {

    /** Width and height of the icon in pixels. */
    private static final int SIZE = 32;

    /**
     * DX and DY must each hold DOTS entries, one per dot.
     */
    private static final int DOTS = 8;

    /** Dot centres on a circle of radius 12 around the middle, clockwise from the top. */
    private static final int[] DX = {0, 8, 12, 8, 0, -8, -12, -8};

    private static final int[] DY = {-12, -8, 0, 8, 12, 8, 0, -8};

    /**
     * Index of the lit dot, always 0 to DOTS-1.
     */
    private int phase;

    public static int getWidth() {
        return SIZE;
    }

    public final int getHeight() {
        return SIZE;
    }

    public final void load() {
        this.phase = 0;
    }

    public final void refresh() {
        // Wraps after the last dot, so 7 goes back to 0.
        this.phase = (this.phase + 1) % DOTS;
    }

    /**
     * Centres the icon in the given area; the lit dot is the highlight colour, the ones behind it
     * fade towards the text colour.
     */
    public final void paint(Graphics g, int x, int y, int width, int height) {
        int cx = x + (width >> 1);
        int cy = y + (height >> 1);
        for (int i = 0; i < DOTS; ++i) {
            // Steps since dot i was lit. Adding DOTS keeps the left side non-negative, since
            // Java's % can return negative. Example: phase 1, i 3 gives (1-3+8)%8 = 6.
            int age = (this.phase - i + DOTS) % DOTS;
            g.setColor(age == 0 ? ThemeColors.getFocusColor() : ThemeColors.getDisabledColor());
            // The lit dot is 6 pixels across and the others 4.
            int r = age == 0 ? 3 : 2;
            g.fillArc(cx + DX[i] - r, cy + DY[i] - r, r << 1, r << 1, 0, 360);
        }
    }
}
