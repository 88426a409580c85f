package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Logging in to the account (screen 10): the user name and password of the account (as the
 * settings' account section shows them). OK keeps them in the account (game.guidance, stored in
 * "userrights"), asks the server again for the session data (the account's rights first) and
 * sends them with the user request (phase 12 on the progress screen 13), whose answer confirms
 * the account or shows why it was refused; back leaves without a change.
 */
public final class LoginScreen extends BaseScreen implements CommandListener {
    private Form form;
    private TextInputField nameField;
    private PasswordField passwordField;
    private Command okCommand = new ActionCommand(Commands.okCommand, this);
    private Command backCommand = new ActionCommand(Commands.backCommand, this);

    public LoginScreen() {
        // The form and its fields are made once; canGoBack puts the account's current values into
        // them on each visit.
        form = new Form(new ItemList(resources.getString((short) 684)), Anchor.FORM);
        String edit = resources.getString((short) 703);
        nameField = new TextInputField(edit, resources.getString((short) 243), null, Anchor.FIELD);
        passwordField = new PasswordField(edit, resources.getString((short) 244), null, Anchor.FIELD);
        form.add(nameField);
        form.add(passwordField);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
    }

    /**
     * Built again on every visit, with the account's values then.
     */
    public final boolean isAvailable() {
        return true;
    }

    public final boolean canGoBack() {
        // With no account yet, the fields keep whatever they already hold.
        UserRights account = game.guidance;
        if (account != null) {
            nameField.text = account.userName;
            passwordField.text = account.password;
        }
        return true;
    }

    public final void attach(Display display) {
        form.show(display);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            login();
        } else if (command == backCommand) {
            // Typed values are dropped here; only OK copies them into the account.
            navigate();
        }
    }

    /**
     * An empty user name is refused with the code's empty-name dialog; otherwise the account
     * takes the typed values and they go to the server.
     */
    private void login() {
        String name = nameField.text;
        // Null, empty or all-blank names are all refused.
        if (name == null || name.trim().length() == 0) {
            showAlert(NodeFactory.getInstance().create(resources.getString((short) 20),
                    resources.getString((short) 22), AlertType2.INSTANCE, false));
            return;
        }
        UserRights account = game.guidance;
        if (account == null) {
            account = new UserRights();
        }
        // The name is stored trimmed, but the password keeps any spaces as typed.
        account.userName = name.trim();
        // The field's own text: PasswordField.getText() only gives stars.
        account.password = passwordField.text;
        // The game takes the account before it is stored and before the session data is asked for
        // again, so both use the new values.
        game.setGuidance(account);
        storage.saveUserRights(account);
        // the account's rights are asked for again
        game.saveState(true);
        // The phase is set before the switch, so the progress screen 13 finds phase 12 when it
        // starts.
        game.phase = 12;
        navigator.switchTo(13, true);
    }
}
