package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * The route summary (screen 28, from the route planner's summary tab, the guidance screen and
 * the map): length, driving time and arrival of the active route, then one row per route step
 * (distance, road and instruction, with the step's turn icon). OK shows the chosen step on the
 * map; help shows the screen's help texts.
 */
public final class CategoryScreen extends CommandScreen5 {
    private Form form;
    private final StringBuffer textBuffer = new StringBuffer(40);
    /** The steps in row order; rows[i] is shown at form index firstRow + i. */
    private ListItem2[] rows = new ListItem2[0];
    private int firstRow;
    private PositionSource route;

    public CategoryScreen() {
        form = new Form(new ItemList(resources.getString((short) 473)), Anchor.listStyle);
        // Selecting a row acts like OK.
        form.setSelectCommand(okCommand);
        form.addCommand(okCommand);
        form.addCommand(helpCommand);
        form.addCommand(backCommand);
        form.addCommand(exitCommand);
    }

    /**
     * Built again on every visit, for the route active then.
     */
    public final boolean isAvailable() {
        return true;
    }

    public final void onShow() {
        // The form is rebuilt from empty on each visit, so rows and form items always match.
        form.removeAll();
        route = game.activeRoute;
        // Without a valid route the list stays empty and onConfirm does nothing.
        if (route == null || !route.valid) {
            rows = new ListItem2[0];
            form.setMessage(null);
            return;
        }
        TextFormatter formatter = TextFormatter.getInstance();
        // The buffer is shared by all texts, so it is emptied before each one.
        textBuffer.setLength(0);
        formatter.formatDetail(FormatIds.detailId, textBuffer);
        String detail = textBuffer.toString();
        textBuffer.setLength(0);
        TextFormatter.formatSummary(FormatIds.summaryId, textBuffer);
        form.setMessage(detail + "  " + textBuffer.toString());

        firstRow = 0;
        if (route.destination != null && route.destination.getName() != null) {
            ActionButton header = new ActionButton(null, null, null, route.destination.getName(), Anchor.sectionStyle);
            // The destination header cannot be chosen; firstRow skips it when form indexes are
            // mapped to rows.
            header.disabled = true;
            form.add(header);
            firstRow = 1;
        }

        // The steps are collected first, because the enumeration does not give their count ahead.
        Vector steps = new Vector();
        for (Enumeration e = route.elements(); e.hasMoreElements();) {
            steps.addElement(e.nextElement());
        }
        rows = new ListItem2[steps.size()];
        steps.copyInto(rows);
        for (int i = 0; i < rows.length; i++) {
            textBuffer.setLength(0);
            rows[i].appendTo(textBuffer);
            form.add(new ActionButton(okCommand, resources.getDirectionIcon(rows[i]), null, textBuffer.toString(), Anchor.ITEM));
        }
        // Starts on the first step, below the header when there is one.
        form.setSelectedIndex(firstRow);
    }

    public final void attach(Display display) {
        form.show(display);
    }

    /**
     * Shows the chosen step's point on the map; a step whose point is not on the route path does
     * nothing.
     */
    public final void onConfirm() {
        // The header row gives -1 here and is ignored.
        int index = form.getSelectedIndex() - firstRow;
        if (route == null || index < 0 || index >= rows.length) {
            return;
        }
        int point = rows[index].dataIndex;
        // dataIndex must name a point of the route path; any other value does nothing.
        if (point < 0 || point >= route.pointCount()) {
            return;
        }
        game.routeView.centerOn(route.pointX(point), route.pointY(point));
        // The map is centred first, so it opens on the step.
        navigator.switchTo(2, true);
    }
}
