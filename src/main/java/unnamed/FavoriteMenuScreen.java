package unnamed;

import java.util.Enumeration;

/**
 * Base class for favorite/store menu screens that combine a menu with
 * favorite-specific actions like navigate, mark, save, and remove.
 */
public abstract class FavoriteMenuScreen extends BaseScreen {
    /** The backing data model (FavoriteList or StoreEntry). */
    public EntryList model;

    /** The last selected entry, used for save-to-favorites flow. */
    public ImageCarrier lastSelection;

    /** Alert listener that confirms removal of a favorite entry. */
    private ItemListener confirmAction = new ItemListener() {
        private final FavoriteMenuScreen owner;

        {
            this.owner = FavoriteMenuScreen.this;
        }

        public final void onAction() {
            // Acts only while a confirmation is pending (state 2), so a stale alert cannot remove
            // an entry twice.
            if (owner.state == 2) {
                owner.state = 0;
                if (owner.model instanceof FavoriteList) {
                    FavoriteList list = (FavoriteList) owner.model;
                    Favorite fav = (Favorite) owner.currentEntry();
                    list.removeEntry(fav);
                    // The refresh point is the favorite's longitude and latitude, what getX/getY
                    // give in the store branch.
                    game.routeView.refresh(3, new Coordinate(fav.longitude, fav.latitude));
                    // State 1 lets dismissAction return to screen 1 once the notice is closed.
                    owner.state = 1;
                    String title = resources.get((short) 430);
                    String text = resources.get((short) 678);
                    owner.showAlert(NodeFactory.getInstance().create(
                            title, text, owner.dismissAction, false));
                }
            }
        }
    };

    /** Alert listener that closes the notice and returns to screen 1. */
    private ItemListener dismissAction = new ItemListener() {
        private final FavoriteMenuScreen owner;

        {
            this.owner = FavoriteMenuScreen.this;
        }

        public final void onAction() {
            // State 3, set after the dirty-list notice, does not match here, so dismissing that
            // notice leaves the screen in place.
            if (owner.state == 1) {
                owner.state = 0;
                navigator.switchTo(1, false);
            }
        }
    };

    /** Dialog state: 0 idle, 2 awaiting confirmation, 1 after removal, 3 after the notice for a dirty list. */
    private int state = 0;

    /** Creates a new FavoriteMenuScreen and computes its screen id. */
    public FavoriteMenuScreen() {
        // Depends on game and on the list kind being ready when the screen is built.
        this.updateState();
    }

    /** Loads the backing model from the game state and populates the screen. */
    public final void loadModel() {
        this.model = game.getActiveList();
        String title;
        // Store lists show their own title; the favorites list uses a fixed resource string.
        if (EntryList.isStoreList()) {
            title = this.model.title;
        } else {
            title = resources.get((short) 430);
        }

        this.setTitle(title);

        this.setBusy(this.model.busy);
        Enumeration items = this.model.elements();
        while (items.hasMoreElements()) {
            ImageCarrier item = (ImageCarrier)items.nextElement();
            // Entries that are not loaded are skipped, so screen lines need not match model
            // indices.
            if (item.isLoaded()) {
                this.showMessage(item.getName(), item.getDetail());
            }
        }
    }

    /** Sets the screen title. */
    public abstract void setTitle(String title);

    /** Applies the model's flag to the screen. */
    public abstract void setBusy(boolean busy);

    /** Adds an entry line with a title and value. */
    public abstract void showMessage(String title, String value);

    /** Handles selection of the current item based on the game step index. */
    public final void activateSelection() {
        if (this.isReady()) {
            ImageCarrier entry = this.currentEntry();
            // Step 0 opens the entry; step 1 sets it as origin with the game flag cleared; step 2
            // sets it as destination. Other steps do nothing.
            switch (game.stepIndex) {
                case 0: {
                    game.current = entry;
                    navigator.switchTo(5, true);
                    break;
                }
                case 1: {
                    game.enabled = false;
                    game.setOrigin(entry);
                    navigator.switchTo(3, false);
                    break;
                }
                case 2: {
                    game.setDestination(entry);
                    navigator.switchTo(3, false);
                }
            }
        }
    }

    /** Sets the current entry as destination, optionally enabling the game flag first. */
    public final void selectItem(boolean focused) {
        if (isReady()) {
            if (focused) game.enabled = true;
            ImageCarrier entry = currentEntry();
            game.setDestination(entry);
            navigator.switchTo(3, focused);
        }
    }

    /** Navigates to the current entry on the map. */
    public final void navigateTo() {
        if (isReady()) {
            ImageCarrier entry = currentEntry();
            game.routeView.centerOn(new Coordinate(entry.getX(), entry.getY()), resources.getNumber(3), true, 3);
            // Sets a minimum zoom of 4 before showing the map.
            game.state = 0x4;
            navigator.switchTo(2, true);
        }
    }

    /** Opens the details of the current entry (screen 5). */
    public final void openCurrent() {
        if (isReady()) {
            game.current = currentEntry();
            navigator.switchTo(5, true);
        }
    }

    /** Opens the send wizard (screen 24) on the current entry. */
    public final void sendCurrent() {
        if (isReady()) {
            game.current = currentEntry();
            navigator.switchTo(24, true);
        }
    }

    /** Switches to phase 8 and opens screen 13. */
    public static void enterMode() {
        game.phase = 0x8;
        navigator.switchTo(13, true);
    }

    /** Returns the entry at the current menu index from the model, past the entries not shown. */
    private ImageCarrier currentEntry() {
        int index = this.getCurrentIndex();
        for (int i = 0; i <= index; i++) {
            if (!this.model.entryAt(i).isLoaded()) index++;
        }
        return this.model.entryAt(index);
    }

    /** Returns the current menu cursor position. */
    public abstract int getCurrentIndex();

    /** Returns whether the current entry can be acted on. */
    public abstract boolean isReady();

    /** Recomputes the screen id; the argument is not used. */
    public final void setScreenId(int screenId) {
        this.updateState();
    }

    /** Updates the screenId field from the list kind and the game step index. */
    private void updateState() {
        if (EntryList.isStoreList()) {
            // Store lists always get id 0x1E, whatever the step index.
            this.screenId = 0x1E;
        } else if (game.stepIndex != 0) {
            this.screenId = 0x3;
        } else {
            this.screenId = 0x0;
        }
    }

    /** Shows the appropriate options dialog based on the model type. */
    public final void showOptions() {
        if (this.model instanceof FavoriteList) {
            FavoriteList favList = (FavoriteList)this.model;
            // A dirty favorites list cannot be edited; the user gets a notice instead of the
            // removal confirmation.
            if (!favList.dirty) {
                this.state = 2;
                String title = resources.get((short) 26);
                String text = resources.get((short) 27);
                this.showAlert(NodeFactory.getInstance().createVariant(
                        title, text, this.confirmAction, AlertType2.INSTANCE));
            } else {
                this.state = 3;
                String title = resources.get((short) 69);
                String text = resources.get((short) 306);
                this.showAlert(NodeFactory.getInstance().create(
                        title, text, this.dismissAction, false));
            }
        } else if (this.model instanceof StoreEntry) {
            ItemListener action = new ItemListener() {
                private final FavoriteMenuScreen owner;

                {
                    this.owner = FavoriteMenuScreen.this;
                }

                public final void onAction() {
                    StoreEntry storeEntry = (StoreEntry) owner.model;
                    ImageCarrier entry = owner.currentEntry();
                    // The view is reset and refreshed only when the store reports that the entry
                    // was removed.
                    if (storeEntry.removeEntry(entry)) {
                        navigator.reset(1);
                        navigator.switchTo(1, false);
                        game.routeView.refresh(3, new Coordinate(entry.getX(), entry.getY()));
                    }
                }
            };
            // Set for symmetry with the favorites flow; the store listener does not check it.
            this.state = 2;
            String title = resources.get((short) 26);
            String text = resources.get((short) 27);
            this.showAlert(NodeFactory.getInstance().createVariant(
                    title, text, action, AlertType2.INSTANCE));
        }
    }

    /** Saves the current entry to favorites. */
    public final void saveEntry() {
        // Kept in lastSelection so the follow-up save flow knows which entry was chosen.
        lastSelection = currentEntry();
        game.editEntry(lastSelection, false);
        navigator.switchTo(6, true);
    }
}
