package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Builds one list item per entry of app.entries, so a list index maps straight to the entry with
 * the same index.
 */
public final class MainMenu extends MenuBase {
  private Form menu = new Form(new ItemList(display), 3, false, Anchor.LIST_STYLE);
  
  public MainMenu() {
    menu.setLeftCommand(leftCommand);
    for (int i = 0; i < game.entries.length; i++)
      menu.addItem(game.lookup(game.entries[i].getId()), null, Anchor.ITEM_STYLE);
    command = new ActionCommand(Commands.SELECT, this);
    menu.addCommand(rightCommand);
    menu.addCommand(extraCommand);

    menu.setDefaultCommand(command, true);
    menu.setLeftCommand(command);
  }

  public final void showOn(Display display)
  {
    menu.show(display);
  }

  public final void selectCurrent()
  {
    int i;

    // A negative index means nothing is selected, and then nothing is opened.
    if ((i = menu.getSelectedIndex()) >= 0) {
      openEntry(game.entries[i]);
    }
  }
}
