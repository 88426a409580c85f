package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Builds the dialog layers NodeFactory hands out: a title, a text and one to three buttons whose
 * labels come from the string table (setLabels).
 */
public final class NodeBuilder {

    /**
     * All labels are null until setLabels is called.
     */
    private String okLabel;
    private String cancelLabel;
    private String yesLabel;
    private String noLabel;
    private String closeLabel;
    private String nextLabel;

    public NodeBuilder() {
    }

    public final void setLabels(String ok, String cancel, String yes, String no, String close, String next) {
        this.okLabel = ok;
        this.cancelLabel = cancel;
        this.yesLabel = yes;
        this.noLabel = no;
        this.closeLabel = close;
        this.nextLabel = next;
    }

    /**
     * Question with yes and no, and a cancel button when a third action is given.
     */
    public final Layer buildLayer(String name, String text, ItemListener yes, ItemListener no, ItemListener cancel) {
        // Yes and no take the OK and CANCEL command types; a third action gets the cancel label as
        // a BACK command.
        return buildTwoButtons(name, text, this.yesLabel, yes, this.noLabel, no, this.cancelLabel, cancel);
    }

    /**
     * Confirmation with OK and cancel, and a close button when a third action is given.
     */
    public final Layer buildLayerVariant(String name, String text, ItemListener ok, ItemListener cancel, ItemListener close) {
        // OK and cancel take the OK and CANCEL types; a third action gets the close label as a
        // BACK command.
        return buildTwoButtons(name, text, this.okLabel, ok, this.cancelLabel, cancel, this.closeLabel, close);
    }

    /** An OK and a cancel button, and a back button when its action is given. */
    private static Layer buildTwoButtons(String name, String text, String okLabel, ItemListener ok,
            String cancelLabel, ItemListener cancel, String backLabel, ItemListener back) {
        // The first action is also handed to the layer itself.
        CommandScreen10 layer = new CommandScreen10(name, text, ok);
        layer.addButton(okLabel, Command.OK, ok);
        layer.addButton(cancelLabel, Command.CANCEL, cancel);
        // Only the third button is optional; the cancel button is added even when its action is
        // null.
        if (back != null) {
            layer.addButton(backLabel, Command.BACK, back);
        }
        return layer;
    }

    /**
     * Notice with a single OK button. kind 0 is the plain notice, the only kind asked for.
     */
    public final Layer buildSingleLayer(String name, String text, ItemListener ok, int kind) {
        CommandScreen10 layer = new CommandScreen10(name, text, ok);
        layer.addButton(this.okLabel, Command.OK, ok);
        return layer;
    }

    /**
     * Notice with a single close button. kind 0 is the plain notice, the only kind asked for.
     */
    public final Layer buildSingleLayerVariant(String name, String text, ItemListener close, int kind) {
        CommandScreen10 layer = new CommandScreen10(name, text, close);
        // The close button uses the OK command type, not BACK.
        layer.addButton(this.closeLabel, Command.OK, close);
        return layer;
    }

    /**
     * Page over the background image: without actions it is a wait page that the caller removes;
     * a first action adds a continue button, a second a cancel button.
     */
    public final Layer buildBackgroundLayer(String name, String text, BackgroundImage background, ItemListener next, ItemListener cancel) {
        // next may be null here, and the layer then gets no action of its own.
        CommandScreen10 layer = new CommandScreen10(name, text, next);
        if (next != null) {
            layer.addButton(this.nextLabel, Command.OK, next);
        }
        if (cancel != null) {
            layer.addButton(this.cancelLabel, Command.CANCEL, cancel);
        }
        return layer;
    }

    /**
     * Dialog with the given buttons; handler, if any, hears which one was chosen.
     */
    public final Layer buildCommandLayer(String name, String text, ActionHandler handler, ActionCommand2[] buttons, BackgroundImage background) {
        // The layer gets no action of its own; choices reach only the handler.
        CommandScreen10 layer = new CommandScreen10(name, text, null);
        layer.setCommands(null, null, handler);
        // A null button array gives a dialog with no buttons.
        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                layer.addButton(buttons[i]);
            }
        }
        return layer;
    }
}
