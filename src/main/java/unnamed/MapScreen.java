package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Saves the current place as a favourite (screen 6): its name and description in text fields and
 * its attribute rows read-only below. Save runs NameEditForm's save (with its messages); back asks
 * first when the name or description was changed.
 */
public final class MapScreen extends NameEditForm implements CommandListener {
    private Form form;
    private TextInputField nameField;
    private TextInputField descriptionField;
    private Command saveCommand = new ActionCommand(Commands.saveCommand, this);
    private Command backCommand = new ActionCommand(Commands.backCommand, this);

    public MapScreen() {
        form = new Form(new ItemList(resources.getString((short) 430)), Anchor.FORM);
        String edit = resources.getString((short) 703);
        // Both fields carry the same label string 703; only their order tells name from
        // description.
        nameField = new TextInputField(edit, null, null, Anchor.FIELD);
        descriptionField = new TextInputField(edit, null, null, Anchor.FIELD);
        // Name and description are fixed items; the attribute rows added later go when setName
        // clears the form.
        form.addFixed(nameField);
        form.addFixed(descriptionField);
        form.addCommand(saveCommand);
        form.addCommand(backCommand);
    }

    /**
     * Built again for every place.
     */
    public final boolean isAvailable() {
        return true;
    }

    public final void attach(Display display) {
        form.show(display);
    }

    /**
     * canGoBack sets the name first, so the attribute rows of an earlier showing go here.
     */
    public final void setName(String name) {
        form.clear();
        nameField.text = name;
        // Each showing starts with the name field selected.
        form.setSelectedIndex(0);
    }

    /**
     * Never null, as NameEditForm compares it.
     */
    public final String getName() {
        return nameField.text == null ? "" : nameField.text;
    }

    public final void setDescription(String description) {
        descriptionField.text = description;
        form.repaint();
    }

    /**
     * Never null, as NameEditForm compares it.
     */
    public final String getDescription() {
        return descriptionField.text == null ? "" : descriptionField.text;
    }

    public final void addAttribute(String key, String value) {
        ActionButton row = new ActionButton(null, null, key, value, Anchor.ITEM);
        // Disabled so the attribute rows show the place's data but cannot be chosen or edited.
        row.disabled = true;
        form.add(row);
    }

    /**
     * Commands other than save and back are ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            clearSaved();
        } else if (command == backCommand) {
            navigate();
        }
    }
}
