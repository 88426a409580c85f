/*
 * Screen that wraps a Form list and gives it the inherited primary command plus its own secondary
 * command, which is also the list's select command. Text is added at the end or inserted at a
 * given index. showList switches the title between two resource texts, and switching it off also
 * clears the form's message.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class InfoPanel extends CommandScreen4 {
   private Form panel;

   public InfoPanel() 
{
    this.panel =new Form(
        new ItemList(resources.getText((short)676)), 
        3,
        false, 
        Anchor.TOP);


    secondaryCommand = new ActionCommand(Commands.ACTION_LABEL, this);

    this.panel.setMessage(resources.getText((short)200));
    this.panel.addCommand(this.primaryCommand);
    this.panel.addCommand(this.secondaryCommand);
    // Selecting an item fires the same command as pressing the secondary command.
    this.panel.setSelectCommand(this.secondaryCommand);

  }

    public final void attach(Display disp) 
{
    this.panel.show(disp);

  }

    public final void notifyAdded(String text)
    {
      this.panel.append(text, null, Anchor.BOTTOM);

  }

    public final void notifyInserted(String text, int index) 
{
    // An index at or past the current size appends instead, so insert only gets positions that
    // already exist.
    if (this.panel.size() > index) this.panel.insert(index, text, null, Anchor.BOTTOM); else {
        notifyAdded(text);
    }

  }

    public final void showList(boolean show) 
{
    String name = "";
    if (show) name = resources.getText((short)68);
    else {
        name = resources.getText((short)676);
        this.panel.setMessage(null);
    }
    this.panel.setTitle(name);
  }

    public final int getSelectedIndex() {
        return this.panel.getSelectedIndex();
  }
}
