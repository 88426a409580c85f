package unnamed;

import java.util.Vector;

/**
 * The layer stack under the navigator: dialogs and overlays shown over the current screen. The
 * top layer takes the input (MasterCanvasAbstract asks getActiveLayer) and is the one on display;
 * when the stack empties, the pending screen is shown again. A dialog opened with showMessage
 * belongs to the screen it was opened over and is closed when that screen is left; an overlay
 * opened with showLayer belongs to no screen.
 */
public abstract class InputManager extends BaseScreen {

    /** The screen on display under the layers. */
    public BaseScreen activeScreen;
    /** Id of the screen shown again when the last layer goes. */
    public int pendingScreen;
    /** The navigator's own command set, shown when neither a screen nor a dialog has one. */
    public CommandScreen10 commandBar = new CommandScreen10(null, null, null);

    /**
     * Parallel to owners: the same index holds a layer and its owner. Both vectors change
     * together, only under the lock on layers.
     */
    private final Vector layers = new Vector();
    private final Vector owners = new Vector();

    /**
     * The navigator itself is never dropped from a screen cache.
     */
    public boolean isAvailable() {
        return false;
    }

    /**
     * Shows the top layer, or the pending screen when there is none.
     */
    public abstract void refreshCurrent();

    /**
     * Opens a dialog over the current screen.
     */
    public final void showMessage(Layer layer) {
        // The screen shown at the time of the call becomes the owner. With no active screen, the
        // dialog is recorded like an overlay.
        push(layer, this.activeScreen);
    }

    /**
     * Opens an overlay that stays across screen switches until it is removed.
     */
    public final void showLayer(Layer layer) {
        push(layer, null);
    }

    private void push(Layer layer, BaseScreen owner) {
        if (layer == null) {
            return;
        }
        synchronized (this.layers) {
            // Pushing a layer already on the stack moves it to the top instead of adding it twice,
            // and its owner is replaced.
            int index = this.layers.indexOf(layer);
            if (index >= 0) {
                this.layers.removeElementAt(index);
                this.owners.removeElementAt(index);
            }
            // Each pushed layer points back to this stack.
            layer.parentStack = this;
            this.layers.addElement(layer);
            // Vector cannot hold null, so an overlay is recorded with the navigator as owner.
            this.owners.addElement(owner == null ? (Object) this : owner);
        }
        // Called after the lock is released, so the display update does not hold the lock.
        refreshCurrent();
    }

    /**
     * Takes the layer off the stack; the next layer, or the screen, comes back on display.
     */
    public final void removeLayer(Layer layer) {
        // Removing a layer that is not on the stack changes nothing and triggers no refresh.
        boolean removed = false;
        synchronized (this.layers) {
            int index = this.layers.indexOf(layer);
            if (index >= 0) {
                this.layers.removeElementAt(index);
                this.owners.removeElementAt(index);
                removed = true;
            }
        }
        if (removed) {
            refreshCurrent();
        }
    }

    /**
     * The top layer, which takes the input; null when only the screen is shown.
     */
    public final Layer getActiveLayer() {
        // Locked so the emptiness check and lastElement see the same stack.
        synchronized (this.layers) {
            if (this.layers.isEmpty()) {
                return null;
            }
            return (Layer) this.layers.lastElement();
        }
    }

    /**
     * The dialogs opened over the given screen, bottom first; null when there are none.
     */
    public final Layer[] getLayers(BaseScreen owner) {
        // Two passes: the first counts so the array is sized exactly. Owners are compared by
        // identity, and passing the navigator itself returns the overlays.
        synchronized (this.layers) {
            int count = 0;
            for (int i = 0; i < this.owners.size(); i++) {
                if (this.owners.elementAt(i) == owner) {
                    count++;
                }
            }
            if (count == 0) {
                return null;
            }
            Layer[] result = new Layer[count];
            count = 0;
            for (int i = 0; i < this.owners.size(); i++) {
                if (this.owners.elementAt(i) == owner) {
                    result[count++] = (Layer) this.layers.elementAt(i);
                }
            }
            return result;
        }
    }
}
