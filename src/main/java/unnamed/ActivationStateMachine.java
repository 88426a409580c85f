/*
 * Drives an activation sequence one step at a time: each step() first picks a numbered state from
 * the subclass checks and two flags, then runs that state's action. The checks go in a fixed
 * order: completion wins (state 5), then a session (0), a pending retry (1), blocked (2, fetch
 * keys), the activation reporting isFinished (3, poll it), and the begin phase not yet run (4).
 * States 2, 3 and 4 call step() again when they advance, so one outside call can pass through
 * several states. Subclasses supply the checks, the callbacks, header lookups and setState.
 */
package unnamed;

public abstract class ActivationStateMachine {

    private int state;
    /**
     * When true, the next step takes state 1, which clears the flag and reports setState(1).
     */
    private boolean needsRetry;
    /**
     * Set once onBegin has run, so state 4 is taken at most once until reset() clears it.
     */
    private boolean finished;
    private final Cancellable activation;

    
    public ActivationStateMachine(Cancellable activationType) {
        if (activationType == null) {
            throw new IllegalArgumentException("No ActivationType specified");
        }
        this.activation = activationType;
    }
    
    public final void step() {
        computeState();
        executeState();
    }
    
    public final void reset() {
        this.finished = false;
    }
    
    /**
     * Falls through to state 5 when isComplete() is true or when no check matches. Example: no
     * session, no retry, not blocked, activation not finished and finished false gives 4; after
     * onBegin sets finished, the same inputs give 5.
     */
    private void computeState() {
        if (!this.isComplete()) {
            if (this.hasSession()) {
                this.state = 0;
                return;
            } else if (this.needsRetry) {
                this.state = 1;
                return;
            } else if (this.isBlocked()) {
                this.state = 2;
                return;
            } else if (this.activation.isFinished()) {
                this.state = 3;
                return;
            } else if (!this.finished) {
                this.state = 4;
                return;
            }
        }
        this.state = 5;
    }
    
    public abstract boolean isComplete();
    public abstract boolean hasSession();
    public abstract boolean isBlocked();
    
    private void executeState() {
        switch (this.state) {
            case 0:
                onStart();
                return;
            case 1:
                this.needsRetry = false;
                setState(1);
                return;
            case 2:
                if (tryActivate()) {
                    step();
                    return;
                }
                return;
            case 3:
                if (this.activation.poll()) {
                    step();
                    return;
                }
                return;
            case 4:
                onBegin();
                this.finished = true;
                // finished is already true here, so this recursive step cannot pick 4 again and
                // reaches 5 (onDone) unless an earlier check now matches.
                step();
                return;
            case 5:
                onDone();
                return;
            default:
                return;
        }
    }
    public abstract void onStart();
    public abstract void onBegin();
    public abstract void onDone();
    /**
     * Fetches the keys. A WrappedException reports state 0, and a NoKeysException with code 1
     * reports 2, while any other code reports 1; both return false, so step stops. On success,
     * returning true lets step() run again.
     */
    private boolean tryActivate() {
        EventHandler requestor = getRequestor();
        HardwareKeyCollection keys = null;
        try {
            keys = requestor.fetchKeys();
        } catch (WrappedException e) {
            setState(0);
            return false;
        } catch (NoKeysException e2) {
            int state;
            switch (e2.code) {
                case 1:
                    state = 2;
                    break;
                default:
                    state = 1;
                    break;
            }
            setState(state);
            return false;
        }
        String activationKey = readHeader("WF-Activation");
        String imei = readHeader("WF-Uin");
        String cdi = readHeader("CarrierDeviceId");
        String jadVerified = readHeader("MIDlet-For-Java-Verified");
        // The flag is set only when the header is exactly "1"; a missing header counts as not
        // verified.
        boolean midletVerified = jadVerified != null && jadVerified.equals("1");
        onActivated(new ActivationData(keys, activationKey, imei, cdi, midletVerified));
        return true;
    }
    public abstract EventHandler getRequestor();
    public abstract void onActivated(ActivationData context) ;
    public abstract String readHeader(String name) ;
    public abstract void setState(int currentState);
}
