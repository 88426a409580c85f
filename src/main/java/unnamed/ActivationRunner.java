package unnamed;

import wmmg.MIDletBoot;

/**
 * The activation the program runs with the server: the process NavigationSettings holds. It reads
 * the phone's hardware keys (the MIDlet's event handler) and the descriptor's activation headers
 * into the activation data, checks that the network may be used (ConnectivityChecker), and then
 * hands the activate_request to the progress screen (13), whose answer only the server decides.
 * It grants nothing itself. Its steps run on the settings' task pool; the progress screen stops it
 * once the server has answered, and a new server list stops it too.
 */
public final class ActivationRunner extends ActivationStateMachine implements ActivationProcess, Runnable {

    private final MIDletBoot midlet;
    private final NavigationSettings game;
    private final EventHandler requestor;
    private final ActivationCheck check;
    /** Between start() and stop(): steps are taken only while it is set. */
    private volatile boolean running;
    /** The connectivity check found that the network may be used. */
    private boolean reachable;
    /** An activation request is to be, or has been, handed to the progress screen. */
    private boolean sent;

    /**
     * Needs the screens to exist (game.navigator), since the outcome is shown there.
     */
    public ActivationRunner(MIDletBoot midlet, NavigationSettings game) {
        // The link is made before this object because the checker needs it in the super call; its
        // owner is filled in below.
        this(new Link(), midlet, game);
    }

    private ActivationRunner(Link link, MIDletBoot midlet, NavigationSettings game) {
        super(new ConnectivityChecker(link, midlet, PersistentStorage.getInstance()));
        // connect and restart call the owner, so it must be set before the check can answer.
        link.owner = this;
        this.midlet = midlet;
        this.game = game;
        this.requestor = midlet.createEventHandler();
        this.check = new ActivationHandler(game, game.navigator, ByteStore.getInstance());
    }

    /**
     * Runs the activation from its beginning; keys already read are kept, and the network is
     * checked only the first time.
     */
    public final synchronized void start() {
        // Set before scheduling, or the scheduled run would find the process stopped and take no
        // step.
        this.running = true;
        this.sent = false;
        reset();
        this.game.settingsStore.schedule(this, 0);
    }

    public final synchronized void stop() {
        this.running = false;
        this.sent = false;
    }

    public final synchronized void run() {
        // A step scheduled before stop() runs but does nothing.
        if (this.running) {
            step();
        }
    }

    /** A stopped process has nothing left to do. */
    public final boolean isComplete() {
        return !this.running;
    }

    public final boolean hasSession() {
        return this.sent;
    }

    /** The hardware keys and headers have not been read yet. */
    public final boolean isBlocked() {
        return this.game.activation == null;
    }

    /**
     * Hands the activation request to the progress screen: the handler's activation view when it
     * shows one; otherwise, while the program holds no licence, the same request in phase 22, as
     * ActivationController does when the store is not available.
     */
    public final void onStart() {
        // Only when no activation view was shown and there is no licence does the request go to
        // the progress screen, in phase 22.
        if (this.check.activateNative() && !this.check.canProceed()) {
            this.game.phase = 22;
            this.game.navigator.switchTo(13, false);
        }
    }

    /** A request is made only when the network may be used. */
    public final void onBegin() {
        // No request is made until the connectivity check has found the network usable.
        this.sent = this.reachable;
    }

    /**
     * Nothing more to send. When no request could be made and the program holds no licence, the
     * user is told so.
     */
    public final void onDone() {
        // Cleared first, so any step still scheduled does nothing.
        this.running = false;
        if (!this.sent && !this.check.canProceed()) {
            report("This program must be activated with the server, which cannot be reached now.");
        }
    }

    public final EventHandler getRequestor() {
        return this.requestor;
    }

    public final void onActivated(ActivationData context) {
        this.game.setActivation(context);
    }

    public final String readHeader(String name) {
        return this.midlet.getProperty(name);
    }

    /**
     * The hardware keys could not be had (0 a key is unusable, 2 the phone has none, 1 any other
     * reason): the user is told that the phone cannot be activated, and the process stops.
     */
    public final void setState(int currentState) {
        // Stopped before the message, so no later step runs behind it.
        this.running = false;
        String text;
        switch (currentState) {
        case 0:
            text = "A hardware key of this phone cannot be used, so it cannot be activated.";
            break;
        case 2:
            text = "No hardware key was found on this phone, so it cannot be activated.";
            break;
        // Any other state, including 1.
        default:
            text = "The hardware keys of this phone could not be read, so it cannot be activated.";
        }
        report(text);
    }

    private void report(String text) {
        this.game.navigator.showMessage(NodeFactory.getInstance().create("Activation", text, AlertType2.INSTANCE, false));
    }

    /** The network may be used: the request goes on in a step of its own. */
    private synchronized void onConnect() {
        // Never cleared, so a later start does not wait for the network again.
        this.reachable = true;
        // A check answering after stop() schedules no step.
        if (this.running) {
            this.game.settingsStore.schedule(this, 0);
        }
    }

    /**
     * The connectivity check's handler: connect goes on with the activation, restart ends the
     * program so that the phone starts it again with its network.
     */
    private static final class Link implements Navigator {
        private ActivationRunner owner;

        public final void connect() {
            this.owner.onConnect();
        }

        public final void restart(boolean now) {
            // Stopped first, so no activation step runs while the program ends.
            this.owner.stop();
            // Final, so the anonymous listener below can use it.
            final BaseScreen4 navigator = this.owner.game.navigator;
            // With now the program ends at once; otherwise it ends only when the user dismisses
            // the message.
            if (now) {
                navigator.finish();
                return;
            }
            ItemListener end = new ItemListener() {
                public final void onAction() {
                    navigator.finish();
                }
            };
            navigator.showMessage(NodeFactory.getInstance().create("Activation", "The program ends now; start it again to connect.", end, false));
        }
    }
}
