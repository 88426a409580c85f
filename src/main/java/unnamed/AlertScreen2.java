package unnamed;

import javax.microedition.lcdui.Display;

public final class AlertScreen2 extends BaseScreen3 {
    private InputScreen rootView;
    private Form screenManager = new Form(null);

    /**
     * Adds the input screen and a list titled with its title, then selects the input screen.
     */
    public AlertScreen2() {
        this.rootView = new InputScreen();
        screenManager.addWidget(this.rootView);
        screenManager.addList(new ItemList(rootView.getTitle()));
        screenManager.setSelectedIndex(screenManager.indexOf(this.rootView));
    }

    public final void attach(Display display) {
        screenManager.attachTo(display);
    }

    /**
     * Always available.
     */
    public final boolean isAvailable() {
        return true;
    }

    public final void onShow() {
        renderScreen();
        LoadContext.getInstance().setRunning(false);
    }

    private void renderScreen(){
        screenManager.refresh();
    }
}
