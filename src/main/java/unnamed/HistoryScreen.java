package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The own position (screen 9, from the guidance screen): the position source, the last fix, its
 * accuracy, speed, course and altitude, refreshed on every tick of the shared ticker while shown.
 * Select reports the position to the server (Screen.sendMessage), options saves it as a place
 * (screen 6), info shows the screen's help; OK and cancel go back.
 */
public final class HistoryScreen extends CommandScreen3 {
    private Form form;
    private ActionButton sourceRow;
    private ActionButton positionRow;
    private ActionButton accuracyRow;
    private ActionButton speedRow;
    private ActionButton courseRow;
    private ActionButton altitudeRow;
    /** Used on the ticker thread only; Screen.textBuffer belongs to sendMessage. */
    private final StringBuffer rowBuffer = new StringBuffer(30);

    public HistoryScreen() {
        form = new Form(new ItemList(resources.getString((short) 24)), Anchor.FORM);
        // The order of these rows is their order on screen: source, position, accuracy, speed,
        // course, altitude.
        sourceRow = addRow();
        positionRow = addRow();
        accuracyRow = addRow();
        speedRow = addRow();
        courseRow = addRow();
        altitudeRow = addRow();
        form.setSelectCommand(leftCommand);
        form.addCommand(leftCommand);
        form.addCommand(optionsCommand);
        form.addCommand(middleCommand);
        form.addCommand(rightCommand);
        form.addCommand(exitCommand);
    }

    private ActionButton addRow() {
        ActionButton row = new ActionButton(null, null, null, null, Anchor.ITEM);
        row.disabled = true;
        form.add(row);
        return row;
    }

    /**
     * Leaving stops the ticks and the following of the position; the screen is built again, and
     * follows the position again, on the next visit.
     */
    public final boolean isAvailable() {
        handleBack();
        // not onLeave: that goes to the main menu, and this runs while the navigator switches away
        position.active = false;
        return true;
    }

    public final void onShow() {
        // Fills the rows at once instead of waiting for the first tick.
        onShutdown();
        showMenu();
    }

    public final void attach(Display display) {
        form.show(display);
    }

    /**
     * The tick: writes the last fix into the rows.
     */
    public final void onShutdown() {
        PlaybackState source = game.routing;
        // Without a label, the source row uses the same text that names a saved own position.
        String label = source.getLabel();
        sourceRow.setValue(label != null ? label : resources.getString((short) 677));
        // Without a fix, every value row is cleared; only the source row keeps its text.
        if (!position.hasFix()) {
            positionRow.setValue(null);
            accuracyRow.setValue(null);
            speedRow.setValue(null);
            courseRow.setValue(null);
            altitudeRow.setValue(null);
            return;
        }
        TextFormatter formatter = TextFormatter.getInstance();
        // One buffer serves both position and course, so it is emptied before each use.
        rowBuffer.setLength(0);
        formatter.append(position.location, rowBuffer);
        positionRow.setValue(rowBuffer.toString());
        accuracyRow.setValue(String.valueOf(position.accuracy));
        speedRow.setValue(formatter.formatSpeed(source.speedKmh));
        // A negative course means there is none, and its row is left empty.
        if (position.flags >= 0) {
            rowBuffer.setLength(0);
            formatter.formatInto(position.flags, rowBuffer, true);
            courseRow.setValue(rowBuffer.toString());
        } else {
            courseRow.setValue(null);
        }
        altitudeRow.setValue(formatter.formatDistance(source.altitude, false));
    }

    public final void onExit() {
        navigate();
    }

    public final void onRight() {
        navigate();
    }

    /**
     * Sends the own position to the server; without a fix nothing happens.
     */
    public final void onLeft() {
        sendMessage();
    }

    public final void onMiddle() {
        showHelp();
    }

    /**
     * Saves the own position: it becomes the current place, named as the own position, and the
     * favourite form opens.
     */
    public final void onOptions() {
        // Without a fix, nothing is saved and the screen stays.
        if (position.hasFix()) {
            String name = resources.getString((short) 677);
            SavedPlace place = new SavedPlace(name, "", position.latitude, position.longitude, (short) 0);
            game.addSavedPlace(place, false);
            navigator.switchTo(6, true);
        }
    }
}
