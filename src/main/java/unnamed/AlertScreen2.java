/*
 * A screen holding a Form with one InputScreen widget and an ItemList titled after it, with the
 * widget preselected. Showing it refreshes the form and marks the shared LoadContext as not
 * running.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class AlertScreen2 extends BaseScreen3 {
    private InputScreen pageView;
    private Form form = new Form(null);

    public AlertScreen2() {
        this.pageView = new InputScreen();
        form.addWidget(this.pageView);
        form.addList(new ItemList(pageView.getTitle()));
        // Set after both items are added, so indexOf finds the widget's place in the form.
        form.setSelectedIndex(form.indexOf(this.pageView));
    }

    public final void attach(Display display) {
        form.attachTo(display);
    }

    public final boolean isAvailable() {
        return true;
    }

    public final void onShow() {
        renderScreen();
        LoadContext.getInstance().setRunning(false);
    }

    private void renderScreen(){
        form.refresh();
    }
}
