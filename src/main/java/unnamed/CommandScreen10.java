package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

/**
 * A dialog layer: a title, a text and its buttons. The buttons are lcdui commands, so the canvas
 * menu bar can offer them while the layer is active (MasterCanvasAbstract.refreshCommands); applied
 * to a Display, the dialog shows itself as a form with the same commands. Choosing a button closes
 * the dialog, then runs the button's action.
 */
public class CommandScreen10 extends Layer implements CommandListener {

    public Vector commands = new Vector();
    public Command defaultCommand;
    public final String title;
    public final String text;
    private ActionHandler handler;
    private javax.microedition.lcdui.Form form;

    public CommandScreen10(String title, String text, ItemListener listener) {
        super(listener);
        this.title = title;
        this.text = text;
    }

    /**
     * Replaces the buttons; the first one added later becomes the default if none is given.
     */
    public final void setCommands(Vector commands, Command defaultCommand, ActionHandler handler) {
        // A null list becomes an empty one; the given Vector itself is kept and added to.
        this.commands = commands == null ? new Vector() : commands;
        this.defaultCommand = defaultCommand;
        this.handler = handler;
        // Dropping the form makes the next apply build it again with the new buttons.
        this.form = null;
    }

    /**
     * Adds a button that closes the dialog and then runs action (which may be null).
     */
    public final void addButton(String label, int commandType, final ItemListener action) {
        // The dialog is closed before the action runs, so the action works on what lies beneath
        // it.
        addCommand(new AbstractActionCommand(label, commandType, 1) {
            public final void onAction() {
                closeDialog();
                if (action != null) {
                    action.onAction();
                }
            }
        });
    }

    /**
     * Adds a button made from a command description; its perform closes this dialog first.
     */
    public final void addButton(final ActionCommand2 info) {
        // perform reaches this dialog through menuPanel; the handler, read when the button runs,
        // is told after perform.
        info.menuPanel = this;
        addCommand(new AbstractActionCommand(info) {
            public final void onAction() {
                info.perform();
                if (handler != null) {
                    handler.onCommand(info);
                }
            }
        });
    }

    private void addCommand(Command command) {
        this.commands.addElement(command);
        if (this.defaultCommand == null) {
            this.defaultCommand = command;
        }
        // A cached form would lack the new button, so it is built again on the next apply.
        this.form = null;
    }

    private void closeDialog() {
        // A dialog that is on no layer stack (for example one shown only as a form) is left as it
        // is.
        if (this.parentStack != null) {
            close(true);
        }
    }

    /**
     * Shows the dialog on the Display passed in; any other value is ignored.
     */
    public void apply(Object value) {
        if (!(value instanceof Display)) {
            return;
        }
        if (this.form == null) {
            // A form needs a title string, so a null title becomes "".
            javax.microedition.lcdui.Form f = new javax.microedition.lcdui.Form(this.title == null ? "" : this.title);
            if (this.text != null) {
                f.append(new StringItem(null, this.text));
            }
            for (int i = 0; i < this.commands.size(); i++) {
                f.addCommand((Command) this.commands.elementAt(i));
            }
            f.setCommandListener(this);
            this.form = f;
        }
        ((Display) value).setCurrent(this.form);
    }

    public void commandAction(Command command, Displayable source) {
        // Only the buttons made by addButton are ItemListeners; any other command is ignored here.
        if (command instanceof ItemListener) {
            ((ItemListener) command).onAction();
        }
    }

    /**
     * Keys on the canvas: fire reaches the default button; every key stays with the dialog.
     */
    public boolean onKeyDown(int keyCode) {
        // The raw key code is compared, not a mapped game action; every key returns true, so none
        // passes to the screen beneath.
        if (keyCode == -5 && this.defaultCommand instanceof ItemListener) {
            ((ItemListener) this.defaultCommand).onAction();
        }
        return true;
    }
}
