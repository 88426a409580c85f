package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Builds one list item per entry of app.entries, so a list index maps straight to the entry with
 * the same index.
 */
public final class MainMenu extends MenuBase {
  private Form menu = new Form(new ItemList(title), 3, false, Anchor.LIST_STYLE);
  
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

  public final void attach(Display display)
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

  /**
   * Select opens the chosen list; the back keys return to the screen the menu was opened from,
   * the extra command to the main menu.
   */
  public final void commandAction(Command c, Displayable d)
  {
    if (c == command) {
      selectCurrent();
    } else if (c == leftCommand || c == rightCommand) {
      navigate();
    } else if (c == extraCommand) {
      navigator.switchTo(0, false);
    }
  }

  /**
   * The chosen place list becomes the one the favourites show; a list being changed cannot be
   * chosen and the menu stays.
   */
  private void openEntry(ImageRef entry)
  {
    if (entry.isValid()) {
      game.selectedImage = entry;
      navigate();
    } else {
      navigator.showMessage(NodeFactory.getInstance().create(resources.get((short) 430),
          resources.get((short) 494), AlertType2.INSTANCE, false));
    }
  }
}
