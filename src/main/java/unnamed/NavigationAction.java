package unnamed;

/**
 * Action that starts route guidance; screens extend it to go on from there.
 */
public abstract class NavigationAction implements ItemListener {

    private final RouteGuide guidance;

    public NavigationAction(RouteGuide guidance) {
        this.guidance = guidance;
    }

    public void onAction() {
        // Without a guide, or with one already running, nothing happens, so guidance is never
        // started twice.
        if (this.guidance != null && !this.guidance.isRunning()) {
            this.guidance.start();
        }
    }
}
