/*
 * Screen base that keeps session input in step between the abstract view setters and getters and
 * the shared game object. refreshState copies the view's user name, token and session flag into
 * game, while canGoBack and onShow push game values back into the view and clearState empties both
 * sides. checkAccess, navigate and showOverlay call refreshState first, so game holds the latest
 * input before moving on, and canProceed guards checkAccess by checking the playback state.
 */
package unnamed;

public abstract class SessionController2 extends BaseScreen {

    public PlaybackState fallbackState = game.routing;

    /**
     * While hints are showing it returns false and leaves the view untouched; otherwise it copies
     * game state into the view, clearing the id when no option is selected, and returns true.
     */
    public final boolean canGoBack() {
        if (game.showHints) {
            return false;
        }
        final SessionInfo option = game.resolveSelectedOption();
        if (option != null) {
            setId(option.name);
        } else {
            setId(null);
        }
        setName(game.address);
        setToken(game.city);
        return true;
    }

    public abstract void setEnabled(boolean editable);

    public abstract void setName(String name);

    public abstract void setToken(String token);

    public abstract void setId(String id);

    public final void checkAccess() {
        refreshState();
        // Goes ahead with no session, or with one when canProceed passes; canProceed shows its own
        // message on failure. A null request shows the error dialog and skips resetState.
        if (!hasSession() || hasSession() && canProceed()) {
            if (game.createRequest() == null) {
                showErrorDialog();
                return;
            }
            resetState();
        }
    }

    public static boolean hasRequestData() {
        return game.hasRequestData();
    }

    public final void navigate() {
        refreshState();
        if (game.stepIndex != 0) {
            game.stepIndex = 0;
        }
        super.navigate();
    }

    public final void loadUserName() {
        final UserData userInfo = game.route;
        // Without a route the title falls back to resource text 253.
        final String fallbackName = userInfo != null ? userInfo.userName : resources.getString((short) 253);
        setTitle(fallbackName);
    }

    public final void showOverlay() {
        refreshState();
        navigator.switchTo(11, true);
    }

    private void showErrorDialog() {
        final String title = resources.getString((short) 74);
        final String content = resources.getString((short) 707);
        final Layer dialog = NodeFactory.getInstance().create(title, content, AlertType2.INSTANCE, false);
        navigator.showMessage(dialog);
    }

    private static void resetState() {
        game.phase = 0;
        navigator.switchTo(13, true);
    }

    public final void refreshState() {
        game.address = getUserName();
        game.city = getSessionToken();
        game.addressOnly = hasSession();
    }

    public abstract boolean hasSession();

    public abstract String getSessionToken();

    public abstract String getUserName();

    public static String getStatusText() {
        String stepLabel;
        // Step 1 prefixes "A - " and step 2 prefixes "B - " to resource text 458; any other step,
        // including 0, gives the text alone.
        switch (game.stepIndex) {
            case 1:
                stepLabel = "A - " + resources.getString((short) 458);
                break;
            case 2:
                stepLabel = "B - " + resources.getString((short) 458);
                break;
            default:
                stepLabel = resources.getString((short) 458);
                break;
        }
        return stepLabel;
    }

    public static boolean isSupported() {
        return true;
    }

    public abstract void setTitle(String title);

    public final void onShow() {
        if (game.showHints) {
            game.showHints = false;
            // The hint is this screen's help: canGoBack did not show the screen, so it is named.
            navigator.pendingScreen = BaseScreen4.currentScreen;
            goToMenu();
        }
        // isSupported is static here and returns true, so the flag recorded by the last
        // refreshState alone decides.
        setEnabled(game.addressOnly && isSupported());
        loadUserName();
        // A waypoint with a non-negative lastUpdate wins with screen id 2; otherwise step 0 gives
        // 0 and any other step gives 3.
        if (game.waypoint != null && game.lastUpdate >= 0L) {
            setScreenId(2);
            return;
        }
        if (game.stepIndex == 0) {
            setScreenId(0);
        } else {
            setScreenId(3);
        }
    }

    /**
     * Clears the game-side session fields and the view, leaving editing switched off.
     */
    public final void clearState() {
        game.address = null;
        game.city = null;
        game.addressOnly = false;
        game.selectedOption = null;
        setName(null);
        setToken(null);
        setEnabled(false);
        setId(null);
    }

    public final boolean isAvailable() {
        return true;
    }

    public final boolean canProceed() {
        // fallbackState was taken from game.routing when this screen was built. Any of stopped, no
        // audio or invalid sets pendingVersion to 8 and shows a message whose three handlers do
        // nothing, then returns false.
        if (this.fallbackState.isStopped() || !this.fallbackState.hasAudio() || !this.fallbackState.isValid()) {
            game.pendingVersion = 8;
            final MessageScreen overlay = new MessageScreen(game, navigator) {
                public final void onConfirm() {
                }

                public final void onCancel() {
                }

                public final void onDismiss() {
                }
            };
            overlay.show((short) 201, (short) 734, (short) 145, (short) 146);
            return false;
        }
        return true;
    }
}
