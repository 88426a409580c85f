package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The chooser of place lists (screen 30, from the route planner's favourites option): the
 * program's favourites and each landmark store of the phone, one row "id name" each. Choosing a
 * row opens that list on screen 1 (PageBase.openSelected); with the favourites as the only list
 * PageBase opens it straight away.
 */
public final class SummaryScreen extends FavoritesScreen2 {
    private Form form;

    public SummaryScreen() {
        // Every row uses this one command, so choosing any row leads to the same handler.
        selectCommand = new ActionCommand(Commands.selectCommand, this);
        form = new Form(new ItemList(getTitle()), Anchor.listStyle);
        form.setSelectCommand(selectCommand);
        form.addCommand(cancelCommand);
    }

    public final void attach(Display display) {
        form.show(display);
    }

    /**
     * The rows are always read again from the lists found now, so canGoBack starts from an empty
     * form.
     */
    public final boolean canLoad() {
        // Clearing here keeps rows from an earlier visit from being listed twice. The method
        // always allows loading.
        form.removeAll();
        return true;
    }

    public final void showText(String what) {
        // Rows are added in call order, so a row's position is the list index selectedIndex gives.
        form.add(new ActionButton(selectCommand, null, null, what, Anchor.ITEM));
    }

    public final int selectedIndex() {
        int selected = form.getSelectedIndex();
        // With no row selected (-1), the first list is taken.
        return selected < 0 ? 0 : selected;
    }

    /**
     * Runs as the chooser is left (PageBase.isAvailable): the rows go, to be read again on the
     * next visit.
     */
    public final void clearList() {
        // The form stays empty until canLoad and showText fill it again.
        form.removeAll();
    }
}
