package unnamed;

import wmmg.MIDletBoot;

/**
 * Starts and stops the application for MIDletBoot: loads the texts and images, creates the
 * settings (NavigationSettings) and the screen controller, shows the main menu, and keeps the
 * settings when the program is paused or ends.
 */
public final class AppController {

    /**
     * The running controller; null before start and after shutdown, when pause and resume do
     * nothing.
     */
    private static AppController current;
    private NavigationSettings app;

    /**
     * Builds everything behind the splash screen, reporting progress on it, then shows screen 0.
     * A failure is shown on the splash screen as "Could not start!".
     */
    public final void start(MIDletBoot midlet, ServerList settings) {
        // Set first, so a pause during loading finds the controller; save skips while app is still
        // null.
        current = this;
        SplashScreen loader = midlet.getLoader();
        try {
            ResourceStore resources = new ResourceStore();
            StringTable texts = new StringTable(resources);
            texts.load();
            loader.setProgress(20);
            // Built from texts, so texts.load() must come first.
            StringTable2 strings = new ImageBank(resources, texts);
            midlet.registerModule();
            loader.setProgress(40);
            this.app = NavigationSettings.create(strings, new HttpConnector(settings), midlet, new Store(), ByteStore.getInstance());
            // what earlier runs saved: the server's lists (so only changes are asked for) and the voice mode
            ByteStore store = ByteStore.getInstance();
            store.loadTopRegions();
            store.loadLocator();
            store.loadSearchCategories();
            this.app.user = store.loadSearchDescriptor();
            loader.setProgress(70);
            // The controller registers itself as the navigator (BaseScreen.navigator, app.navigator).
            midlet.createScreen();
            this.app.initServices();
            this.app.routing.getRecord(1).fire();
            loader.setProgress(100);
            BaseScreen.navigator.switchTo(0, false);
            // ActivationRunner needs app.navigator, which createScreen provides, so this comes
            // after it.
            this.app.setActivationProcess(new ActivationRunner(midlet, this.app));
            this.app.saveState(false);
        } catch (Exception e) {
            // A failure leaves the later steps undone; the message stays on the splash screen.
            loader.showMessage(e.toString(), true);
        }
    }

    /**
     * Saves the settings; the program is then ended by MIDletBoot.
     */
    public final void shutdown() {
        save(this.app);
        // After this, pause and resume do nothing.
        current = null;
    }

    /**
     * Saves the settings, since a paused program may be ended without warning.
     */
    public static void pause() {
        if (current != null) {
            save(current.app);
        }
    }

    /**
     * Puts the current screen, or its top dialog, back on display.
     */
    public static void resume() {
        if (current != null && BaseScreen.navigator != null) {
            BaseScreen.navigator.refreshCurrent();
        }
    }

    private static void save(NavigationSettings app) {
        ByteStore store = ByteStore.getInstance();
        // Nothing is saved before start has created the settings.
        if (app != null && store != null) {
            store.saveSettings(app);
            store.saveMapState();
        }
    }
}
