/*
 * Builds a form with one text field and three buttons labelled from resource strings; submitting
 * the field passes its text on to the search form.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class SettingsForm extends CommandScreen8 {
    private Form form;
    private TextInputField textField;

    public SettingsForm() {
        form = new Form(new ItemList(resources.get((short) 458)), Anchor.SETTINGS_FORM);
        String hint = resources.get((short) 703);
        String mask = resources.get((short) 663);
        // Only the text field carries the submit command; the form itself has only the back
        // command.
        textField = new TextInputField(hint, mask, "", 524288, Anchor.SETTINGS_FIELD);
        textField.addCommand(submitCommand);
        form.add(textField);

        form.add(new ActionButton(null, null, null, resources.get((short) 681), true, Anchor.BOLD_BUTTON));

        form.add(new ActionButton(null, null, null, resources.get((short) 682), true, Anchor.PLAIN_BUTTON));

        form.add(new ActionButton(null, null, null, resources.get((short) 683), true, Anchor.PLAIN_BUTTON));

        form.setCommand(backCommand);
    }

    /**
     * Returns whatever the field holds at the moment of the call.
     */
    public final String getValue() {
        return textField.text;
    }

    /**
     * The typed text becomes the search form's free-text option (TextScreen.openSearchForm opens
     * the form again).
     */
    public final void submitValue(String value) {
        TextScreen.openSearchForm(value);
    }

    public final void attach(Display display) {
        form.show(display);
    }

    /**
     * Built anew each time, so the field starts empty.
     */
    public final boolean isAvailable() {
        return true;
    }
}
