package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The canvas screen the map and guidance views paint on. It is a screen of the master canvas
 * (KeyMapper) with its own off-screen buffer: the view draws into the buffer (getCanvasInfo) at
 * any time, flushScreen() shows it. Keys become the map's action flags for the view, pointer
 * events go to it as they are; the key filter sees every key first.
 */
public class MidpCanvas extends KeyMapper {

    /** action flags of the map (see MapView): pan, select, zoom, hotspot, tracking, panel */
    public static final int PAN_UP = 0x20;
    public static final int PAN_DOWN = 0x40;
    public static final int PAN_LEFT = 0x8;
    public static final int PAN_RIGHT = 0x10;
    public static final int SELECT = 0x80;
    public static final int ZOOM_OUT = 0x2;
    public static final int ZOOM_IN = 0x4;
    public static final int TRACKING = 0x1000;
    public static final int NEXT_HOTSPOT = 0x2000;
    public static final int TOGGLE_PANEL = 0x4000;

    /**
     * Static: one flag shared by every map canvas.
     */
    private static boolean menuActive;

    /** gets the keys first; a true answer consumes them */
    public KeyFilter keyFilter;

    private final NavigationScreen screen;
    private final ScreenListener listener;
    private final Canvas2 canvas;
    private Image buffer;

    public MidpCanvas(NavigationScreen screen, ScreenListener listener) {
        this.screen = screen;
        this.listener = listener;
        Master master = getInstance();
        // Math.max(1, …) keeps the size positive, because MIDP createImage rejects a zero or
        // negative width or height.
        this.buffer = Image.createImage(Math.max(1, master.getWidth()),
                Math.max(1, master.getScreenHeight()));
        // This one canvas object lasts for the screen's whole life; resize rebinds it to the new
        // buffer, so callers holding getCanvasInfo() keep drawing to the right image.
        this.canvas = new Canvas2(this.buffer.getGraphics(), this.buffer.getWidth(),
                this.buffer.getHeight());
    }

    /** True while the map screen's menu (its commands) is active. */
    public static boolean isActive() {
        return menuActive;
    }

    public static void setMenuActive(boolean active) {
        menuActive = active;
    }

    public final int getWidth() {
        // The size of the buffer, which can differ from the master's until resize runs.
        return this.buffer.getWidth();
    }

    public final int getHeight() {
        return this.buffer.getHeight();
    }

    public final boolean isTouchMode() {
        return getInstance().hasPointerEvents();
    }

    /** The canvas drawing into the off-screen buffer. */
    public final Canvas2 getCanvasInfo() {
        return this.canvas;
    }

    /** Paints the view into the buffer and shows it; one painter at a time draws the buffer. */
    public final void refresh() {
        // Painting and flushing happen under the canvas lock, so another painter that locks it
        // cannot draw into the buffer between the two.
        synchronized (this.canvas) {
            this.listener.paint(this.canvas);
            flushScreen();
        }
        super.refresh();
    }

    /** Shows what was drawn into the buffer. */
    public final void flushScreen() {
        this.canvas.clearDirty();
        invalidate();
    }

    public final void paint(Graphics g) {
        // Only copies the buffer; all drawing goes into the buffer beforehand.
        g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void resize(int width, int height) {
        // Non-positive sizes and unchanged sizes are ignored; a new buffer starts blank, so it is
        // made only when the size really differs.
        if (width > 0 && height > 0
                && (width != this.buffer.getWidth() || height != this.buffer.getHeight())) {
            this.buffer = Image.createImage(width, height);
            // The canvas is rebound before the screen hears of the change, so the screen redraws
            // into the new buffer.
            this.canvas.setTarget(this.buffer.getGraphics(), width, height);
            this.screen.onSizeChanged(width, height);
        }
    }

    public final void onShow() {
        this.listener.onShow();
    }

    public final void onHide() {
        this.listener.onHide();
    }

    public final void onKeyPressed(int keyCode) {
        // The filter sees presses only; releases and repeats are not filtered.
        if (this.keyFilter != null && this.keyFilter.test(keyCode, 0)) {
            return;
        }
        int flag = flagOf(keyCode);
        // Keys without a map action are ignored.
        if (flag != 0) {
            this.screen.handleKeyPress(flag);
        }
    }

    public final void onKeyReleased(int keyCode) {
        int flag = flagOf(keyCode);
        if (flag != 0) {
            this.screen.handleKeyRelease(flag);
        }
    }

    public final void onKeyRepeated(int keyCode) {
        int flag = flagOf(keyCode);
        if (flag != 0) {
            this.screen.handleKeyRepeat(flag);
        }
    }

    public final void onPointerPressed(int x, int y) {
        this.screen.pointerPressed(x, y);
    }

    public final void onPointerDragged(int x, int y) {
        this.screen.pointerDragged(x, y);
    }

    public final void onPointerReleased(int x, int y) {
        this.screen.pointerReleased(x, y);
    }

    /** The map action flag of a key, or 0. */
    private static int flagOf(int keyCode) {
        // Digit, star and pound codes are matched first, so these five keys keep their map actions
        // whatever map() turns them into; all other keys go through map().
        switch (keyCode) {
            case GameCanvas.KEY_NUM1:
                return ZOOM_OUT;
            case GameCanvas.KEY_NUM3:
                return ZOOM_IN;
            case GameCanvas.KEY_NUM0:
                return TRACKING;
            case GameCanvas.KEY_STAR:
                return NEXT_HOTSPOT;
            case GameCanvas.KEY_POUND:
                return TOGGLE_PANEL;
            default:
                break;
        }
        switch (map(keyCode)) {
            case GameCanvas.UP:
                return PAN_UP;
            case GameCanvas.DOWN:
                return PAN_DOWN;
            case GameCanvas.LEFT:
                return PAN_LEFT;
            case GameCanvas.RIGHT:
                return PAN_RIGHT;
            case GameCanvas.FIRE:
                return SELECT;
            default:
                return 0;
        }
    }
}
