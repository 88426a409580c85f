package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import wmmg.MIDletBoot;

/**
 * The application's command listener: a command that is an ItemListener runs its onAction, an
 * ActionCommand is handed on to the CommandListener it was built with, and any other command to
 * the canvas screen shown, if that screen is a CommandListener.
 */
public final class CommandDispatcher implements CommandListener {

    /**
     * One eager instance; until register is called it has no display, and commands run at once in
     * the caller's thread.
     */
    private static final CommandDispatcher INSTANCE = new CommandDispatcher();

    private MIDletBoot midlet;

    private AppShell shell;

    private CommandDispatcher() {
    }

    public static CommandDispatcher getInstance() {
        return INSTANCE;
    }

    public final void register(MIDletBoot midlet, AppShell shell) {
        this.midlet = midlet;
        this.shell = shell;
    }

    /**
     * Runs the command after the event that chose it (Display.callSerially), so the menu bar that
     * hands it on is done with its items before the command changes them.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        // Before register there is no display, so the command runs here and now instead of after
        // the current event.
        Display display = getDisplay();
        if (display == null) {
            run(command, displayable);
            return;
        }
        // callSerially runs the command after the current event handler returns, never inside it.
        display.callSerially(new Runnable() {
            public final void run() {
                CommandDispatcher.this.run(command, displayable);
            }
        });
    }

    private void run(Command command, Displayable displayable) {
        if (command == null) {
            return;
        }
        // A command that is both an ItemListener and an ActionCommand runs only onAction; its
        // listener is then never called.
        if (command instanceof ItemListener) {
            ((ItemListener) command).onAction();
        } else if (command instanceof ActionCommand) {
            CommandListener listener = ((ActionCommand) command).listener;
            if (listener != null) {
                listener.commandAction(command, displayable);
            }
        } else {
            // A plain command belongs to the canvas screen that shows it, when that screen listens.
            KeyMapper screen = KeyMapper.getActive();
            // A screen that is not a CommandListener drops the command without notice.
            if (screen instanceof CommandListener) {
                ((CommandListener) screen).commandAction(command, displayable);
            }
        }
    }

    /**
     * Dispatches a command from the canvas; the listener sees the displayable that is current.
     */
    public final void dispatch(Command command) {
        // Goes through commandAction, so a command dispatched from the canvas is deferred like one
        // from the system menu.
        commandAction(command, getCurrent());
    }

    /**
     * Unlike dispatch(Command), the listener runs at once in the caller's thread, not deferred.
     */
    public final void dispatch(ItemListener listener) {
        if (listener != null) {
            listener.onAction();
        }
    }

    /**
     * Null before register; the shell's display is used once registered.
     */
    private Displayable getCurrent() {
        Display display = getDisplay();
        return display != null ? display.getCurrent() : null;
    }

    private Display getDisplay() {
        // The shell's display wins over the midlet's once both are registered.
        if (this.shell != null) {
            return this.shell.display;
        } else if (this.midlet != null) {
            return Display.getDisplay(this.midlet);
        }
        return null;
    }
}
