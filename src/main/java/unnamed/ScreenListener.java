package unnamed;

/**
 * Callbacks a screen receives for painting, pointer input and lifecycle changes.
 */
public interface ScreenListener {

    void paint(Canvas2 canvas);

    void onPointer(int type, int x);

    void onShow();

    void onHide();

    void onUpdate();

    void onClose();

    /** Paints a new frame now (from the redraw loop). */
    void redraw();

    /** The redraw loop was asked to pause. */
    void onPausedRequest();
}
