package unnamed;

/**
 * Confirmation asked before a step that would end the recorded track: if the track has unsaved
 * changes, or can be saved, a yes/no dialog asks first and the answer goes to onConfirm or
 * onCancel; with nothing to ask, no dialog is shown.
 */
public abstract class MessageScreen {

    private final NavigationSettings game;
    private final BaseScreen4 navigator;

    public MessageScreen(NavigationSettings game, BaseScreen4 navigator) {
        this.game = game;
        this.navigator = navigator;
    }

    public abstract void onConfirm();

    public abstract void onCancel();

    /**
     * Called by show when there was nothing to ask.
     */
    public abstract void onDismiss();

    /**
     * Asks with title/text when the track has unsaved changes, with saveTitle/saveText when it can
     * be saved; returns false, without a dialog, when neither holds.
     */
    public final boolean prompt(short title, short text, short saveTitle, short saveText) {
        PlaybackState state = this.game.routing;
        short t;
        short m;
        // Unsaved changes take precedence: if the track has them, the save texts are not used even
        // when it can also be saved.
        if (state != null && state.hasUnsaved()) {
            t = title;
            m = text;
        } else if (state != null && state.canSave()) {
            t = saveTitle;
            m = saveText;
        } else {
            // This branch also covers no routing state at all.
            return false;
        }
        // The buttons call back into the subclass: yes runs onConfirm, no runs onCancel.
        ItemListener yes = new ItemListener() {
            public final void onAction() {
                onConfirm();
            }
        };
        ItemListener no = new ItemListener() {
            public final void onAction() {
                onCancel();
            }
        };
        // The four shorts are string table ids, looked up only when a dialog is actually shown.
        StringTable2 strings = this.game.context;
        this.navigator.showMessage(NodeFactory.getInstance().create(strings.get(t), strings.get(m), yes, no));
        return true;
    }

    /**
     * Like prompt, but reports "nothing to ask" through onDismiss.
     */
    public final void show(short title, short text, short saveTitle, short saveText) {
        // Exactly one happens: either a dialog is shown, or onDismiss runs at once.
        if (!prompt(title, text, saveTitle, saveText)) {
            onDismiss();
        }
    }
}
