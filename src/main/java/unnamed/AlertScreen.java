/*
 * Shows start-up errors and information messages as alerts, and makes the caller of an information
 * message wait for the user. showMessage blocks on this object's monitor for information messages.
 * Choosing OK runs commandAction, which takes the same monitor, wakes the waiter and notifies
 * game.callback. Error alerts carry only Exit, and both Exit and dismissal call exit.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import wmmg.MIDletBoot;

public abstract class AlertScreen extends SplashScreen implements CommandListener {

	private KeyMapper content;
	private Command exitCommand, okCommand = new ActionCommand("OK", Command.OK, 1, this);
	private MIDletBoot midlet;

	public AlertScreen(final MIDletBoot m, final byte[] spinner) {
		super(m);
		this.midlet = m;
		// createContent runs before exitCommand is assigned, so an override sees exitCommand as
		// null.
		this.content = this.createContent(spinner);
		this.exitCommand = new ActionCommand("Exit", Command.EXIT, 1, this);
	}

	public abstract KeyMapper createContent(byte[] spinner);

	public final void attach(final Display d) {
		this.content.attach(d);
	}

	public final void repaintProgress() {
		this.content.refresh();
	}

	public void commandAction(final Command c, final Displayable d) {
		if ( c == this.exitCommand )
			this.exit();
		else if ( c == this.okCommand ) {
			synchronized ( this ) {
				this.notifyAll();
				if ( game.callback != null ) game.callback.onAccept();
			}
		} else if ( c == Alert.DISMISS_COMMAND )
			this.exit();
	}

	public final boolean isAvailable() {
		return true;
	}

	public final synchronized void showMessage(final String message, final boolean isError) {
		String title = "Could not start!";
		if ( !isError )
			title = "Information";
		final Alert alert = new Alert(title, message, null, null);
		alert.setTimeout(Alert.FOREVER);
		alert.setType(AlertType.INFO);
		if ( isError ) {
			alert.addCommand(this.exitCommand);
			alert.removeCommand(this.okCommand);
		} else
			alert.addCommand(this.okCommand);

		alert.setCommandListener(this);
		Display.getDisplay(this.midlet).setCurrent(alert);
		// Information messages block until the user confirms them.
		if ( !isError ) {
			try {
				// wait releases the monitor held by this synchronized method, which lets
				// commandAction enter its synchronized block and call notifyAll.
				this.wait();
			} catch ( final InterruptedException e ) { }
		}
	}
}
