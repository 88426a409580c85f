package unnamed;

/**
 * Something drawn over or along the canvas screens that must follow the size of the screen area.
 */
public interface Overlay {
    /**
     * Called with the new width and height of the screen area.
     */
    void onSizeChanged(int width, int height);
}
