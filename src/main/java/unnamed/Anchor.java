package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

/**
 * The style sheet of the screens: one ItemStyle per kind of screen, container and item, all
 * derived from one base style, and the Display the MIDlet runs on (set first thing in startApp).
 */
public final class Anchor {

    /**
     * Null until startApp sets it.
     */
    public static Display display;

    private static final int TEXT_COLOR = 0x000000;

    private static final int DIM_COLOR = 0x555555;

    /**
     * One light colour for the focus keys, among them 37, the highlight of a selected widget, so
     * dark text stays readable on it.
     */
    private static final int FOCUS_COLOR = 0xDDDDFF;

    private static final int PAPER_COLOR = 0xFFFFFF;

    private static final int FRAME_COLOR = 0x8899BB;

    /** Plain medium text on white; everything below inherits from it. */
    private static final ItemStyle BASE = style(null, "medium", "plain", TEXT_COLOR, 0);

    // ---- screens and containers ----

    public static final ItemStyle SCREEN = screen(BASE);

    /**
     * Static fields are set in text order, so BASE must stay above every style built from it, or
     * that style gets a null parent.
     */
    public static final ItemStyle FORM = screen(BASE);

    /**
     * Each screen style is its own object, alike but separate, so a put on one leaves the others
     * unchanged.
     */
    public static final ItemStyle mainFormStyle = screen(BASE);

    public static final ItemStyle SETTINGS_FORM = screen(BASE);

    public static final ItemStyle listStyle = screen(BASE);

    public static final ItemStyle LIST_STYLE = screen(BASE);

    public static final ItemStyle LIST = screen(BASE);

    public static final ItemStyle FULL_WIDTH = screen(BASE);

    /** The skin of the main list: a dark background with a light frame. */
    public static final ItemStyle mainListStyle = skin(0x203040, FRAME_COLOR);

    /** Icons in columns of equal width. */
    public static final ItemStyle GRID = grid();

    // ---- text ----

    public static final ItemStyle DEFAULT = style(BASE, "medium", "plain", TEXT_COLOR, 0);

    /**
     * DEFAULT, TEXT and contentStyle look alike but are separate objects that can be changed
     * apart.
     */
    public static final ItemStyle TEXT = style(BASE, "medium", "plain", TEXT_COLOR, 0);

    public static final ItemStyle INFO = style(BASE, "small", "plain", DIM_COLOR, 0);

    public static final ItemStyle SMALL = style(BASE, "small", "plain", TEXT_COLOR, 0);

    public static final ItemStyle TITLE = style(BASE, "large", "bold", TEXT_COLOR, 0);

    public static final ItemStyle TOP = style(BASE, "medium", "bold", TEXT_COLOR, 0);

    public static final ItemStyle BOTTOM = style(BASE, "small", "plain", DIM_COLOR, 0);

    public static final ItemStyle sectionStyle = style(BASE, "small", "bold", DIM_COLOR, 0);

    public static final ItemStyle contentStyle = style(BASE, "medium", "plain", TEXT_COLOR, 0);

    // ---- items ----

    public static final ItemStyle ITEM = item(BASE, "medium", "plain");

    public static final ItemStyle itemStyle = item(BASE, "medium", "plain");

    public static final ItemStyle ITEM_STYLE = item(BASE, "medium", "plain");

    public static final ItemStyle LINK = item(BASE, "medium", "plain");

    public static final ItemStyle GRID_ITEM = item(BASE, "small", "plain");

    public static final ItemStyle ENTRY = item(BASE, "medium", "plain");

    public static final ItemStyle OPTION = item(BASE, "medium", "plain");

    public static final ItemStyle TAB = item(BASE, "small", "bold");

    public static final ItemStyle FIELD = item(BASE, "medium", "plain");

    public static final ItemStyle SETTINGS_FIELD = item(BASE, "medium", "plain");

    public static final ItemStyle searchFieldStyle = item(BASE, "medium", "plain");

    public static final ItemStyle BUTTON = item(BASE, "medium", "bold");

    public static final ItemStyle BOLD_BUTTON = item(BASE, "medium", "bold");

    public static final ItemStyle PLAIN_BUTTON = item(BASE, "medium", "plain");

    private Anchor() {
    }

    private static ItemStyle style(ItemStyle parent, String size, String weight, int color, int defaultSize) {
        ItemStyle s = new ItemStyle(parent);
        // Keys 43 and 65 hold the size and weight names; the font below comes from the same names,
        // so both must change together.
        s.put(43, size);
        s.put(65, weight);
        s.put(63, "small");
        s.put(39, "plain");
        s.put(37, new Integer(FOCUS_COLOR));
        s.put(38, new Integer(FOCUS_COLOR));
        s.put(58, new Integer(FOCUS_COLOR));
        s.put(59, new Integer(color));
        s.put(44, new Integer(color));
        // Any weight but "bold" gives plain, and any size but "small" or "large" gives medium;
        // e.g. "huge" gives a medium font.
        s.font = Font.getFont(Font.FACE_SYSTEM, "bold".equals(weight) ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
                "small".equals(size) ? Font.SIZE_SMALL : "large".equals(size) ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
        s.color = color;
        s.textColor = color;
        // Every caller shown passes 0.
        s.defaultSize = defaultSize;
        return s;
    }

    /** White page with scroll bar colours and a little room at the edges. */
    private static ItemStyle screen(ItemStyle parent) {
        ItemStyle s = new ItemStyle(parent);
        // Each call makes a new background and style, so screens never share one.
        s.background = new ColorBackground(PAPER_COLOR);
        s.put(62, new Integer(0xEEEEEE));
        s.put(41, new Integer(0xDDDDDD));
        s.put(57, new Integer(FRAME_COLOR));
        s.paddingTop = 2;
        s.paddingBottom = 2;
        s.paddingLeft = 2;
        s.paddingRight = 2;
        return s;
    }

    private static ItemStyle grid() {
        ItemStyle s = screen(BASE);
        s.put(4, new Integer(3));
        s.put(5, "equal");
        return s;
    }

    /** A focusable row: padded, with a line of spacing and a frame colour. */
    private static ItemStyle item(ItemStyle parent, String size, String weight) {
        // Item text is always TEXT_COLOR; only size and weight vary.
        ItemStyle s = style(parent, size, weight, TEXT_COLOR, 0);
        s.paddingTop = 2;
        s.paddingBottom = 2;
        s.paddingLeft = 4;
        s.paddingRight = 4;
        s.marginTop = 1;
        s.marginBottom = 1;
        s.colors = new StyleColors(FRAME_COLOR);
        return s;
    }

    private static ItemStyle skin(int background, int frame) {
        // The text is PAPER_COLOR (white) so it can be read on the dark background.
        ItemStyle s = style(BASE, "medium", "plain", PAPER_COLOR, 0);
        s.background = new ColorBackground(background);
        s.colors = new StyleColors(frame);
        return s;
    }
}
