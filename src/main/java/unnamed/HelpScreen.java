package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Details of the current place (screen 5): a favourite opened from its list, or a search hit
 * activated in a result list. Shows its name, picture, description, attribute rows and phone
 * number, and offers: route to it (origin or destination, as the route planner asked), show it
 * on the map, save it as a favourite (screen 6), send it (screen 24) and call its number.
 */
public final class HelpScreen extends CommandScreen11 {
    private Form form;
    private PlaceData place;
    private String phone;
    private Command mapCommand;
    private Command saveCommand;
    private Command sendCommand;
    private Command callCommand;

    /**
     * The commands and the form are made once; build() refills the form for each place.
     */
    public HelpScreen() {
        primaryCommand = new ActionCommand(resources.getString((short) 219), 1, 1, this);
        mapCommand = new ActionCommand(resources.getString((short) 218), 1, 2, this);
        saveCommand = new ActionCommand(Commands.saveCommand, this);
        sendCommand = new ActionCommand(resources.getString((short) 666), 1, 4, this);
        callCommand = new ActionCommand(resources.getString((short) 493), 8, 1, this);
        form = new Form(new ItemList(resources.getString((short) 430)), Anchor.FORM);
    }

    /**
     * Built again for every place.
     */
    public final boolean isAvailable() {
        return true;
    }

    /**
     * Takes the place to show: a hit a result list handed over in selectedItem becomes the current
     * place; otherwise the current place is shown. Always ready.
     */
    public final boolean canGoBack() {
        // A hit from a result list becomes the current place first. Clearing selectedItem stops it
        // from being taken again on the next visit.
        if (game.selectedItem instanceof ImageCarrier) {
            game.editEntry((ImageCarrier) game.selectedItem, false);
            game.selectedItem = null;
        }
        place = game.current;
        build();
        return true;
    }

    private void build() {
        // Starts from empty every time, so no widget, command or phone number of the previous
        // place remains.
        form.removeAll();
        form.clearCommands();
        phone = null;
        // Without a place, only the title and cancel are offered.
        if (place == null) {
            form.setTitle(resources.getString((short) 430));
            form.addCommand(cancelCommand);
            return;
        }
        String name = place.getName();
        form.setTitle(name != null ? name : resources.getString((short) 430));

        String[][] rows = null;
        if (place instanceof ImageCarrier) {
            ImageCarrier carrier = (ImageCarrier) place;
            Image image = carrier.getImage();
            if (image != null) {
                form.add(new ImageWidget(null, image, Anchor.ITEM));
            }
            rows = carrier.getCells();
            phone = carrier.getPhoneNumber();
        } else if (place instanceof NamedEntry) {
            rows = ((NamedEntry) place).entries;
        }

        String description = place.getPlaceDescription();
        if (description != null && description.length() > 0) {
            addText(null, description);
        }
        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                // Rows are {label, value, key}; the key "dont_show" hides a row, as on screen 6.
                if (rows[i].length > 2 && "dont_show".equals(rows[i][2])) {
                    continue;
                }
                // A row with only a label shows no value.
                addText(rows[i][0], rows[i].length > 1 ? rows[i][1] : null);
            }
        }
        // An empty number counts as none, so the call command is added only when there is a number
        // to dial.
        if (phone != null && phone.length() > 0) {
            form.add(new ActionButton(callCommand, null, resources.getString((short) 493), phone, Anchor.ITEM));
        } else {
            phone = null;
        }

        form.add(new ActionButton(primaryCommand, null, null, primaryCommand.getLabel(), true, Anchor.BUTTON));
        form.add(new ActionButton(mapCommand, null, null, mapCommand.getLabel(), true, Anchor.BUTTON));
        form.add(new ActionButton(saveCommand, null, null, saveCommand.getLabel(), true, Anchor.BUTTON));
        form.add(new ActionButton(sendCommand, null, null, sendCommand.getLabel(), true, Anchor.BUTTON));

        form.addCommand(primaryCommand);
        form.addCommand(mapCommand);
        form.addCommand(saveCommand);
        form.addCommand(sendCommand);
        if (phone != null) {
            form.addCommand(callCommand);
        }
        form.addCommand(helpCommand);
        form.addCommand(cancelCommand);
        // Selection returns to the first row for each place.
        form.setSelectedIndex(0);
    }

    private void addText(String label, String text) {
        ActionButton row = new ActionButton(null, null, label, text, Anchor.ITEM);
        // Display-only rows: they carry no command.
        row.disabled = true;
        form.add(row);
    }

    public final void attach(Display display) {
        form.show(display);
    }

    /**
     * Routes to the place: it becomes the origin while the route planner asks for one (step 1),
     * otherwise the destination, and the route planner opens.
     */
    public final void onConfirm() {
        if (place == null) {
            return;
        }
        // game.enabled is cleared only when the place becomes the origin.
        if (game.stepIndex == 1) {
            game.enabled = false;
            game.setOrigin(place);
        } else {
            game.setDestination(place);
        }
        navigator.switchTo(3, false);
    }

    /**
     * Shows the place's name and description in a dialog.
     */
    public void showInfo() {
        if (place == null) {
            return;
        }
        // Falls back to the name when there is no description.
        String text = place.getPlaceDescription();
        if (text == null || text.length() == 0) {
            text = place.getName();
        }
        showAlert(NodeFactory.getInstance().create(place.getName(), text, AlertType2.INSTANCE, false));
    }

    public void commandAction(Command command, Displayable displayable) {
        // Without a place, every command goes to the default handling.
        if (place != null) {
            if (command == mapCommand) {
                game.routeView.centerOn(new Coordinate(place.getX(), place.getY()), resources.getNumber(3), true, 3);
                // The map opens at zoom 4 or closer, as for a favourite.
                game.state = 4;
                navigator.switchTo(2, true);
                return;
            }
            if (command == saveCommand) {
                navigator.switchTo(6, true);
                return;
            }
            if (command == sendCommand) {
                navigator.switchTo(24, true);
                return;
            }
            // phone is non-null only when build() added the call command.
            if (command == callCommand && phone != null) {
                navigator.submitCode(phone);
                return;
            }
        }
        super.commandAction(command, displayable);
    }
}
