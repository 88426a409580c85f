/*
 * A Cancellable whose poll starts a connect through the navigator when there is network and the
 * stored policy allows it, and otherwise restarts the navigator when a restart is possible.
 */
package unnamed;

import wmmg.MIDletBoot;

public final class ConnectivityChecker implements Cancellable {

    private final PersistentStorage policy;

    private final Navigator handler;

    private boolean pending;

    private final MIDletBoot midlet;

    public ConnectivityChecker(final Navigator handler, final MIDletBoot midlet, final PersistentStorage policy) {
        this.policy = policy;
        this.handler = handler;
        this.midlet = midlet;
    }

    public  final boolean poll() {
        // Set on every poll and never cleared here, so isFinished is true only before the first
        // poll.
        this.pending = true;
        if (Platform.hasNetwork() && this.policy.isConnectAllowed()) {
            this.handler.connect();
        } else {
            if (!Platform.canRestart() || !this.midlet.isEnabled()) {
                // Returns true without acting when a restart is not possible or the midlet is not
                // enabled.
                return true;
            }
            this.handler.restart(false);
        }
        // Yields after starting the connect or restart, then returns false.
        Thread.yield();
        return false;
    }

    public  final boolean isFinished() {
        return (!this.pending) ? true : false;
    }
}
