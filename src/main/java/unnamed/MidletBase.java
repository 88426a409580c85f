package unnamed;

/**
 * The page cursor behind the services pages (MapMidlet): which page is shown (target), which
 * screen to return to (pendingIndex), whether the page must be loaded again (dirty), and the
 * answers to a failed or timed-out page request (retry, resume, cancel). Messages for the user go
 * through its renderer.
 */
public abstract class MidletBase {
    /** Screen to return to when the page is left; -1 for the previous screen. */
    public int pendingIndex = -1;
    /** True when the page changed and must be loaded again before it is shown. */
    public boolean dirty;
    /** Shows the cursor's messages; set by NavigationSettings.getVoice. */
    public Renderer renderer;
    /** Address of the page to show; null for the start page. */
    protected String target;

    /** Shows the page screen. */
    protected abstract void open();

    /** Leaves the page screen for pendingIndex or, if none, the previous screen. */
    protected abstract void leave();

    /** Remembers the screen to return to. */
    public final void setDisplay(int screen) {
        // No check is made; -1 makes leave return to the previous screen.
        this.pendingIndex = screen;
    }

    /** Sets the page to show; it is loaded on the next show. */
    public final void setTarget(String target) {
        this.target = target;
        // A new target always makes the next show load the page, even when the target is the same
        // as before.
        this.dirty = true;
    }

    /** Hands a server message to the renderer. */
    public final void log(String message) {
        // Messages are dropped when there is no renderer yet or the message is null.
        if (this.renderer != null && message != null) {
            this.renderer.showMessage(message);
        }
    }

    /** Loads the page again after a failed request. */
    public final void retry() {
        // dirty is set before open, so open loads the page instead of showing what it had.
        this.dirty = true;
        this.open();
    }

    /** Shows the page again as it was. */
    public final void resume() {
        // dirty is left as it is, so a load that was already due still happens.
        this.open();
    }

    /** Gives up the page request and leaves the page. */
    public final void cancel() {
        // dirty is cleared before leaving, so the abandoned request is not loaded again on the
        // next show.
        this.dirty = false;
        this.leave();
    }

    /** The page is done: leaves it and forgets the return screen. */
    public final void finish() {
        // leave runs first because it still reads pendingIndex; clearing it afterwards makes the
        // next leave go to the previous screen.
        this.leave();
        this.pendingIndex = -1;
    }

    /** Back to the start page, to be loaded afresh. */
    public final void reset() {
        // Only marks the state; nothing is opened or left here.
        this.target = null;
        this.dirty = true;
        this.pendingIndex = -1;
    }

    /** While set, the page keeps the user on the page screen (see isAllowed). */
    private boolean locked;

    /** Locks or frees the page screen: while locked, other screens may not replace it. */
    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** True when the page screen may be left for another screen. */
    public final boolean isAllowed() {
        return !this.locked;
    }

    /** Stops the page: it is not loaded again until a new target is set. */
    public final void stop() {
        this.dirty = false;
    }

    /** A page request took too long: the page must be loaded again next time. */
    public final void onTimeout() {
        this.dirty = true;
    }
}
