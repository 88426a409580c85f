package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The search form (screen 8): street address, city, the "what" option picked on screen 11 and the
 * "around my own position" switch, under a title naming the country searched in. Search hands the
 * form to SessionController2.checkAccess, which builds the request and starts it on screen 13;
 * details opens the country chooser (screen 18).
 */
public final class FavoritesScreen3 extends MenuScreen2 {
    private Form form;
    private TextInputField streetField;
    private TextInputField cityField;
    private ActionButton optionItem;
    private CheckBoxItem nearItem;

    public FavoritesScreen3() {
        form = new Form(new ItemList(resources.getString((short) 458)), Anchor.FORM);
        // "Search", or "A - Search" / "B - Search" while an origin or destination is picked.
        form.setMessage(getStatusText());

        // Both text fields share this one edit label.
        String edit = resources.getString((short) 703);
        streetField = new TextInputField(edit, resources.getString((short) 486), null, Anchor.FIELD);
        cityField = new TextInputField(edit, resources.getString((short) 488), null, Anchor.FIELD);
        // The option row opens the picker (screen 11) through the base's action command.
        optionItem = new ActionButton(actionCommand, null, resources.getString((short) 15), null, Anchor.BUTTON);
        // Starts unchecked, so a new search does not run around the own position unless the user
        // ticks it.
        nearItem = new CheckBoxItem(null, resources.getString((short) 256), resources.getString((short) 257),
                resources.getString((short) 677), false);

        form.add(streetField);
        form.add(cityField);
        form.add(optionItem);
        form.add(nearItem);

        form.addCommand(okCommand);
        form.addCommand(actionCommand);
        form.addCommand(detailsCommand);
        form.addCommand(settingsCommand);
        form.addCommand(cancelCommand);
    }

    public final void attach(Display display) {
        form.show(display);
    }

    /**
     * Search: the base stores the fields, checks the position when searching around it, and
     * starts the request (phase 0, screen 13) or shows why it cannot.
     */
    public final void saveAndExit() {
        checkAccess();
    }

    /**
     * Opens the country chooser; the typed values are kept for the way back.
     */
    public final void showDetails() {
        // The typed values are stored before the switch so they are there on return.
        refreshState();
        navigator.switchTo(18, true);
    }

    public final void setEnabled(boolean editable) {
        // Despite its name, this sets the around-my-position check box.
        nearItem.setChecked(editable);
    }

    public final void setName(String name) {
        // The field text is set directly, so the form is repainted to show it.
        streetField.text = name;
        form.repaint();
    }

    public final void setToken(String token) {
        cityField.text = token;
        form.repaint();
    }

    public final void setId(String id) {
        // Shows the chosen option in the option row.
        optionItem.setValue(id);
    }

    /**
     * True while the search is to run around the own position.
     */
    public final boolean hasSession() {
        return nearItem.checked;
    }

    /**
     * Returns the city field; getUserName returns the street field.
     */
    public final String getSessionToken() {
        return cityField.text;
    }

    public final String getUserName() {
        return streetField.text;
    }

    public final void setTitle(String title) {
        form.setTitle(title);
    }
}
