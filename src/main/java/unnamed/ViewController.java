/*
 * Acts as the menu application's shell: it creates screens by numeric id, swaps screens behind a
 * loading layer, and routes key input to the active view. Screen 29 is handled in switchTo rather
 * than in createScreen: the pending screen is loaded and an alert built from the current message
 * and title is shown over it. The static back and toggleSkin methods are handlers that take an
 * event context and act on the shared BaseScreen state.
 */
package unnamed;

import wmmg.MIDletBoot;

// Master controller for menu screens
public final class ViewController extends AppShell {
    /**
     * Built once in the constructor and shown during every switchTo.
     */
    private Layer loadingDialog;

    public ViewController(MIDletBoot midlet) {
        super(midlet, new NodeBuilder(), new Assets());
        KeyMapper.setController(this);

        System.out.println("PolishViewMaster.PolishViewMaster(): done.");

        // Create loading page
        NodeFactory pageFactory = NodeFactory.getInstance();
        Images imageStore = Images.getInstance();
        BackgroundImage background = imageStore.getBackground();

        // The page factory's result is kept as a layer that switchTo shows and removes around each
        // screen change.
        this.loadingDialog = pageFactory.create(
                "Loading...", "Please wait while loading page", background, null, false);

        // A fresh navigation history is installed in the shared globals whenever a controller is
        // constructed.
        Globals.get().history = new NavigationHistory();
    }

    public final boolean isReady() {
        return true;
    }

    public final Message createItem(String label, int style, int center) {
        return new LabelView(label, style, center);
    }

    /**
     * A DisplayableView becomes the key target and null clears it; any other message is ignored.
     */
    public final void addItem(Message item) {
        if (item instanceof DisplayableView) {
            KeyMapper.setActive((DisplayableView) item);
        } else if (item == null) {
            KeyMapper.setActive(null);
        }
    }

    public final BaseScreen createScreen(int id) {
        // The order of the cases does not matter; ids 17, 22, 23, 29 and 33 and any unlisted id
        // throw IllegalArgumentException.
        switch (id) {
            case 0:
                return new StartScreen();
            case 12:
                return new ListMenu();
            case 24:
                return new AccountSettingsForm();
            case 19:
                return new InfoPanel();
            case 31:
                return new ItemListScreen();
            case 17:
            case 22:
            case 23:
            case 29:
            case 33:
            default:
                throw new IllegalArgumentException();
            case 5:
                return new HelpScreen();
            case 11:
                return new ContactsScreen();
            case 34:
                return new AlertScreen2();
            case 1:
                return new FavoritesScreen();
            case 9:
                return new HistoryScreen();
            case 25:
                return new ResultScreen();
            case 32:
                return new SettingsForm();
            case 6:
                return new MapScreen();
            case 3:
                return new RoutePlannerScreen();
            case 27:
                return new ReviewScreen();
            case 18:
                return new SyncScreen();
            case 30:
                return new SummaryScreen();
            case 2:
                return new ZoomScreen();
            case 20:
                return new MainScreen();
            case 21:
                return new ContactsForm();
            case 35:
                return new MainMenu();
            case 28:
                return new CategoryScreen();
            case 8:
                return new FavoritesScreen3();
            case 4:
                return new SettingsScreen();
            case 10:
                return new LoginScreen();
            case 13:
                return new ListScreen3();
        }
    }

    /**
     * The loading layer covers the change and is removed afterwards, so this whole method runs
     * before anything else is drawn.
     */
    public final void switchTo(int targetIndex, boolean appendToHistory) {
        this.showLayer(this.loadingDialog);
        // Id 29 is never created as a screen; instead the pending screen is reloaded and the
        // message and title are shown as an alert on top.
        if (targetIndex == 29) {
            loadScreen(this.pendingScreen);
            String text = this.message;
            String title = this.title;
            showMessage(NodeFactory.getInstance().create(
                    text, title, AlertType2.INSTANCE, false));
        } else {
            super.switchTo(targetIndex, appendToHistory);
        }
        // A garbage collection is requested after each switch, while the loading layer is still
        // shown.
        System.gc();
        this.removeLayer(this.loadingDialog);
    }

    /**
     * An active layer is reapplied to the display and the key target is cleared; with no layer,
     * the pending screen is switched to again.
     */
    public final void refreshCurrent() {
        Layer layer;
        if ((layer = this.getActiveLayer()) != null) {
            layer.apply(this.display);
            KeyMapper.clearActive();
        } else {
            onSwitch(this.pendingScreen);
        }
    }

    /**
     * Back from a view: leaves the current screen for its back target.
     */
    public static void back(EventContext context) {
        // The context is not used; going back is left entirely to the shared navigator.
        BaseScreen.navigator.goBack();
    }

    /**
     * Does nothing when the context lacks a form or a style, and leaves the paused flag unchanged
     * in that case.
     */
    public static void toggleSkin(EventContext context) {
        Form form = context.getForm();
        ItemStyle style = context.getStyle();
        if (form == null || style == null) {
            return;
        }
        // The flag is static, so it flips for every screen, and the new value is passed to
        // setSkin.
        BaseScreen.paused = !BaseScreen.paused;
        form.setSkin(BaseScreen.paused, style);
        context.refresh();
        form.onShow();
    }
}
