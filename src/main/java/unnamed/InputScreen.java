/*
 * Hosts a page view inside an owning menu, paints it with a vertical scroll offset and a
 * scrollbar, and overlays a loading bar with animated dots while the shared LoadContext is
 * loading. Soft-key commands form two groups: setMenuMode picks the menu group from a bit mask,
 * and setSubMode picks one item command from a code. commandAction maps each command to a numbered
 * action in runAction, which works on the page's current menu element. List and text elements are
 * edited by swapping this screen for an option list in the owner or for a TextBox, and the done
 * and ok commands bring it back. setPage must be called before key handling or runAction, since
 * both use the page without a null check.
 */
package unnamed;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class InputScreen extends Widget implements CommandSet, CommandListener {
   private ScreenView page = null;
   private ActionCommand leaveCommand = new ActionCommand(CommandSet.defaultCommand, this);
   private ActionCommand saveCommand = new ActionCommand(CommandSet.okCommand, this);
   private ActionCommand editCommand = new ActionCommand(CommandSet.cancelCommand, this);
   private ActionCommand addCommand = new ActionCommand(CommandSet.selectCommand, this);
   private ActionCommand deleteCommand = new ActionCommand(CommandSet.selectCommand, this);
   private ActionCommand moveUpCommand = new ActionCommand(CommandSet.exitCommand, this);
   private ActionCommand moveDownCommand = new ActionCommand(CommandSet.helpCommand, this);
   private ActionCommand backToListCommand = new ActionCommand(CommandSet.closeCommand, this);
   private ActionCommand cancelEditCommand = new ActionCommand(CommandSet.settingsCommand, this);
   /**
    * doneCommand and deleteCommand share CommandSet.selectCommand but are distinct objects;
    * commandAction tests doneCommand first.
    */
   private ActionCommand doneCommand = new ActionCommand(CommandSet.selectCommand, this);
   private ActionCommand okCommand = new ActionCommand("Ok", 4, 1, this);
   /**
    * pendingMode holds the last mask given to setMenuMode and currentMode the last code given to
    * setSubMode; both start at -1, and setVisible reapplies them.
    */
   private int pendingMode = -1;
   private int currentMode = -1;
   /**
    * When true, setMenuMode does not add the leave command.
    */
   private boolean modeLocked = false;
   private Vector items;
   private TextBox textBox;
   private String editText;
   private int maxLength;
   private String title;
   private String hintLabel;
   private String hintText;
   /**
    * dots holds three '.' characters, and dotPhase, from 0 to 3, is how many of them drawHint
    * paints.
    */
   private char[] dots;
   private int dotPhase;
   private TimerTask blinkTimer;
   private ScrollBar scrollbar;

   public InputScreen() {
      super((Command)null, (ItemStyle)null);
      LoadContext.getInstance().listener = this;
      // The task runs on the timer thread and advances the dots only while a load is in progress,
      // so the dots stay still otherwise.
      this.blinkTimer = new TimerTask() {
         public final void run() {
            LoadContext current;
            if((current = LoadContext.getInstance()) != null && current.isLoading()) {
               InputScreen.this.advanceDots();
            }
         }
      };
      GraphicsUtils.scheduleRepeating(this.blinkTimer, 400, 400);
      this.loadHint();
   }

   private void loadHint() {
      LoadContext context = LoadContext.getInstance();
      // String 0 is shown for local loads and string 1 for remote loads, as drawHint chooses by
      // isRemote.
      this.hintLabel = context.getString(0);
      this.hintText = context.getString(1);
      this.dots = new char[3];
      this.dotPhase = 0;
      this.dots[0] = '.';
      this.dots[1] = '.';
      this.dots[2] = '.';
   }

   public final int getPreferredHeight(int size) {
      return this.getMenuHeight();
   }

   public final int getPreferredWidth(int size) {
      return this.getAvailableWidth();
   }

   public final int getAvailableWidth() {
      return super.owner.getAvailableWidth();
   }

   public final int getScrollWidth() {
      return Globals.get().getScrollBar().getWidth();
   }

   public final int getMenuHeight() {
      return super.owner.getHeight();
   }

   public final void paintBackground(Graphics g, int size) {
   }

   public final void paintContent(Graphics g, int size, boolean focused) {
      LoadContext context = LoadContext.getInstance();
      if(this.page != null) {
         int x = super.posX;
         int y = super.posY;
         int width = this.getAvailableWidth();
         int height = this.getPreferredHeight(size);
         // The page's getWidth value serves as the vertical scroll offset: the page is painted
         // shifted down by it, and the translation is then undone so later drawing uses the
         // widget's own origin.
         int offset = this.page.getWidth();
         g.translate(x, y + offset);
         this.page.paint(g);
         g.translate(-x, -(y + offset));
         // The scrollbar is drawn only when the page is taller than the visible area, with the
         // offset as position and the full page height as range.
         if(this.page.getHeight() > this.getMenuHeight()) {
            if(this.scrollbar == null) {
               this.scrollbar = Globals.get().getScrollBar();
            }

            int barWidth = this.scrollbar.getWidth();
            this.scrollbar.paint(g, x + width - barWidth, y, barWidth, height, offset, this.page.getHeight());
         }
      }

      // The loading bar is drawn last, so it covers the bottom of the page.
      if(context != null && context.isLoading()) {
         this.drawHint(g);
      }

   }

   /**
    * Each visibility change reapplies the stored menu mask and item code, so the commands that
    * applyItems strips are put back when the screen returns. Hiding cancels the dot task; a
    * cancelled TimerTask never runs again, and nothing here schedules a new one.
    */
   public final void setVisible(boolean visible) {
      this.setMenuMode(this.pendingMode);
      this.setSubMode(this.currentMode);
      if(!visible && this.blinkTimer != null) {
         this.blinkTimer.cancel();
      }

      super.setVisible(visible);
   }

   /**
    * Caches the options vector of an ItemListPage element, or null for any other element, which
    * makes applyItems do nothing.
    */
   private void loadItems() {
      Paintable menu;
      if((menu = this.page.getMenu()) instanceof ItemListPage) {
         this.items = ((ItemListPage)menu).options;
      } else {
         this.items = null;
      }
   }

   /**
    * Writes i straight into the list's index field with no bounds check; elements that are not
    * lists are ignored.
    */
   private void setSelectedIndex(int i) {
	   Paintable menu = this.page.getMenu();
      if (menu instanceof ItemListPage) {
         ((ItemListPage)menu).index = i;
      }

   }

   /**
    * Caches the TextButton caption; null for other elements makes openTextEditor decline.
    */
   private void loadText() {
      Paintable menu;
      if((menu = this.page.getMenu()) instanceof TextButton) {
         this.editText = ((TextButton)menu).caption;
      } else {
         this.editText = null;
      }
   }

   private void saveText(String text) {
      Paintable menu;
      if((menu = this.page.getMenu()) instanceof TextButton) {
         ((TextButton)menu).caption = text;
      }
   }

   /**
    * A TextButton's index field supplies the value handed to the TextBox; other elements give 0.
    */
   private void loadLength() {
      Paintable menu;
      if((menu = this.page.getMenu()) instanceof TextButton) {
         this.maxLength = ((TextButton)menu).index;
      } else {
         this.maxLength = 0;
      }

   }

   public final ScreenView getPage() {
      return this.page;
   }

   public final void setPage(ScreenView page) {
      this.page = page;
      this.page.handleEvent(this);
      this.title = this.page.getTitle();
      // If the page is taller than the visible area, its layout width loses the scrollbar width,
      // e.g. 240 available minus a 6-pixel bar gives setState(234).
      int height = this.page.getHeight();
      int width = super.owner.getAvailableWidth();
      if(height > this.getMenuHeight()) {
         if(this.scrollbar == null) {
            this.scrollbar = Globals.get().getScrollBar();
         }

         width -= this.scrollbar.getWidth();
      }

      this.page.setState(width);
      // The defaults apply when the owner's parent style is absent. A background that is not a
      // ColorBackground gives 0, and style colors 37 and 38 override the text and highlight colors
      // when present. The owner must be a MenuView, or the cast fails.
      int background = 0;
      int textColor = 16777215;
      int highlightColor = 221;
      ItemStyle style;
      if((style = ((MenuView)super.owner).parent) != null) {
         background = style.background instanceof ColorBackground ? ((ColorBackground)style.background).color : 0;
         Integer color;
         if((color = style.getColor(37)) != null) {
            textColor = color.intValue();
         }

         if((color = style.getColor(38)) != null) {
            highlightColor = color.intValue();
         }
      }

      this.page.layout(background, textColor, highlightColor);
      // attachModel receives the visible height, and the menu is then told to redraw.
      this.page.attachModel(this.page.getModel(), this.getMenuHeight());
      this.refreshMenu();
   }

   /**
    * Unlike setVisible(false), this also nulls the task, so a later release or hide skips the
    * cancel.
    */
   public final void release() {
      if(this.page != null) {
         this.page.update();
      }

      if(this.blinkTimer != null) {
         this.blinkTimer.cancel();
         this.blinkTimer = null;
      }

   }

   public final void refreshMenu() {
      MenuView.notifyChange();
   }

   /**
    * Mapped codes 1, 2, 5 and 6 remove, select, focus or add within the page's currently visible
    * band and request a redraw. Code 8 hides the page without a redraw request. The result is
    * always the superclass's, whatever was handled here.
    */
   public final boolean handleKeyPressed(int keyCode) {
      Rect2 rect = this.buildSelectionRect();
      boolean handled = false;
      switch(KeyMapper.map(keyCode)) {
      case 1:
         this.page.removeItem(rect);
         handled = true;
         break;
      case 2:
         this.page.selectItem(rect);
         handled = true;
         break;
      case 5:
         this.page.focusItem(rect);
         handled = true;
         break;
      case 6:
         this.page.addItem(rect);
         handled = true;
         break;
      case 8:
         this.page.hide();
      }

      if(handled) {
         MenuView.notifyChange();
      }

      return super.handleKeyPressed(keyCode);
   }

   /**
    * Releases run the same mapping and page actions as presses.
    */
   public final boolean handleKeyReleased(int keyCode) {
      return this.handleKeyPressed(keyCode);
   }

   public final String getTitle() {
      return this.title != null?this.title:"";
   }

   /**
    * The bar spans the bottom font-height-plus-4 pixels of the area. With a 16-pixel font, menu
    * height 200 and posY 0, the bar is 20 high, top is 180, and the fill covers rows 179 to 199.
    */
   private void drawHint(Graphics g) {
      LoadContext context;
      if((context = LoadContext.getInstance()) == null) {
         return;
      }

      int barHeight = CommandSet.defaultFont.getHeight() + 4;
      int top = super.posY + (this.getMenuHeight() - barHeight);
      int left = super.posX;
      g.setColor(2112873);
      g.fillRect(left, top - 1, this.getAvailableWidth(), barHeight + 1);
      g.setColor(8421504);
      g.drawRect(left, top - 1, this.getAvailableWidth() - 1, barHeight);
      g.setFont(CommandSet.defaultFont);
      g.setColor(16777215);
      String label;
      // Remote loads show only hintText. Local loads show hintLabel plus the count text, anchored
      // TOP|RIGHT (24) two pixels inside the right edge; the label uses TOP|LEFT (20).
      if(context.isRemote()) {
         label = this.hintText;
      } else {
         label = this.hintLabel;
         g.drawString(context.getCountText(), left + this.getAvailableWidth() - 2, top, 24);
      }

      g.drawString(label, left + 2, top, 20);
      // The dots start at left plus label width plus 4, which is two pixels past the label's end.
      int dotsX = left + g.getFont().stringWidth(label) + 4;
      g.drawChars(this.dots, 0, this.dotPhase, dotsX, top, 20);
   }

   /**
    * Cycles 0, 1, 2, 3, 0, so the bar shows zero to three dots; e.g. 3 becomes (3+1)%4 = 0. The
    * timer task calls this from its thread.
    */
   public final void advanceDots() {
      this.dotPhase = (this.dotPhase + 1) % 4;
      this.refreshMenu();
   }

   public final void runAction(int action) {
      LoadContext context;
      // Every action is dropped when there is no LoadContext or when LoadContext.isBusy() is true.
      if((context = LoadContext.getInstance()) != null && !LoadContext.isBusy()) {
         Paintable menu = this.page.getMenu();
         // Codes: 0 collects garbage and sets running; 1 loads the loader's next name, or sets
         // running when none is left; 2 loads a BoxedGroup by label; 3 submits an ActionLink; 4
         // flips a ToggleItem or opens the editor for a TextButton, in both cases only when the
         // element is also a LoadListener; 5 caches list options; 6 reloads the current loader
         // name; 7 resets and unpauses; 8 reloads.
         switch(action) {
         case 0:
            System.gc();
            context.setRunning(true);
            return;
         case 1:
            String name;
            if((name = context.loader.getNextName()) == null) {
               context.setRunning(true);
            } else {
               context.load(name, false, false);
            }

            return;
         case 2:
            if(menu instanceof BoxedGroup) {
               BoxedGroup group = (BoxedGroup)menu;
               context.load(group.label, true, group.enabled);
            }

            return;
         case 3:
            if(menu instanceof ActionLink) {
               ((ActionLink)menu).submit();
            }

            return;
         case 4:
            if(menu instanceof LoadListener) {
               if(menu instanceof ToggleItem) {
            	   ToggleItem toggle;
                  boolean checked = !(toggle = (ToggleItem)menu).checked;
                  toggle.checked = checked;
                  this.refreshMenu();
               } else if(menu instanceof TextButton) {
                  this.loadText();
                  this.loadLength();
                  this.openTextEditor();
               }
            }

            return;
         case 5:
            if(menu instanceof LoadListener && menu instanceof ItemListPage) {
               this.loadItems();
            }

            return;
         case 6:
            context.load(context.loader.getName(), false, false);
            return;
         case 7:
            context.reset();
            context.setPaused(false);
            // Mask 0 leaves just the leave command in the menu group, unless modeLocked is set.
            this.pendingMode = 0;
            this.setMenuMode(this.pendingMode);
            return;
         case 8:
            context.reload();
         default:
            return;
         }
      }
   }

   /**
    * Takes the absolute scroll offset as the top of the visible band and adds the menu height: an
    * offset of -30 with height 200 gives Rect2(0, 30, width, 230).
    */
   private Rect2 buildSelectionRect() {
      int top = Math.abs(this.page.getWidth());
      int width = this.getAvailableWidth();
      int bottom = top + this.getMenuHeight();
      return new Rect2(0, top, width, bottom);
   }

   /**
    * Swaps this screen for a list of the cached options in the owner. It hides itself, strips both
    * command groups, inserts one button per option bound to doneCommand, and offers saveCommand to
    * return without choosing. With nothing cached it returns false, and the screen has already
    * been hidden.
    */
   private boolean applyItems() {
      this.setVisible(false);
      if(this.items != null) {
         this.setCommandSet(true);
         this.setCommandSet(false);

         for(int i = 0; i < this.items.size(); ++i) {
            ActionButton button = new ActionButton(this.doneCommand, (javax.microedition.lcdui.Image)null, (String)null, (String)this.items.elementAt(i), this.getAttributes());
            super.owner.insertItem(button, true);
         }

         this.updateCommand(this.saveCommand, false);
         super.owner.commandHandler.notifyUpdate();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Shows a TextBox titled Edit with the cached caption, a maximum size of 255, and the cached
    * length as MIDP's fourth, constraints, argument. A caption longer than 255 makes the
    * constructor throw. saveCommand returns without storing, because the screen is hidden at that
    * point, while okCommand stores the text.
    */
   private boolean openTextEditor() {
      this.setVisible(false);
      if(this.editText != null) {
         this.textBox = new TextBox("Edit", this.editText, 255, this.maxLength);
         this.textBox.addCommand(this.saveCommand);
         this.textBox.addCommand(this.okCommand);
         this.textBox.setCommandListener(this);
         KeyMapper.getDisplay().setCurrent(this.textBox);
         return true;
      } else {
         return false;
      }
   }

   public final void commandAction(Command command, Displayable disp) {
      int selected;
      // The owner's selectedIndex is reduced by one to get the list index: selectedIndex 3 selects
      // option 2, and 0 leaves the list index unchanged. The owner's option buttons are then
      // replaced by this screen.
      if(command == this.doneCommand) {
         if((selected = super.owner.selectedIndex) - 1 >= 0) {
            this.setSelectedIndex(selected - 1);
         }

         super.owner.removeFocusedCommands();
         super.owner.appendItem(this);
         this.setVisible(true);
      } else if(command == this.leaveCommand) {
         this.runAction(0);
      } else {
         Display display;
         // While the screen is visible, saveCommand runs action 1. From the option list or the
         // text box, it returns to this screen with nothing changed.
         if(command == this.saveCommand) {
            if(super.visible) {
               this.runAction(1);
            } else {
               super.owner.removeFocusedCommands();
               super.owner.appendItem(this);
               this.setVisible(true);
               display = KeyMapper.getDisplay();
               KeyMapper.getNavigator().show(display);
            }
         } else if(command == this.backToListCommand) {
            this.runAction(7);
         } else if(command == this.cancelEditCommand) {
            this.runAction(8);
         } else if(command == this.moveDownCommand) {
            this.runAction(6);
         } else if(command == this.editCommand) {
            this.runAction(4);
         } else if(command == this.addCommand) {
            // Action 5 caches the options before applyItems builds the list from them.
            this.runAction(5);
            this.applyItems();
         } else if(command == this.moveUpCommand) {
            this.runAction(2);
         } else if(command == this.deleteCommand) {
            this.runAction(3);
         } else if(command == this.okCommand) {
            // A null string is skipped, leaving the caption as it was; either way the screen is
            // shown again through the navigator.
            String text;
            if((text = this.textBox.getString()) != null) {
               this.saveText(text);
            }

            this.setVisible(true);
            display = KeyMapper.getDisplay();
            KeyMapper.getNavigator().show(display);
         }

      }
   }

   /**
    * true uses the widget's setCommand and false its addCommand; setSubMode uses the former and
    * setMenuMode the latter.
    */
   private void updateCommand(Command command, boolean set) {
      if(set) {
         this.setCommand(command);
      } else {
         this.addCommand(command);
      }

   }

   /**
    * Mask 7 shows only backToListCommand. Any other mask gets leaveCommand unless modeLocked is
    * set; bit 1 replaces it with saveCommand, bit 8 adds cancelEditCommand, and bits 2 and 4
    * together add moveDownCommand. E.g. 15 gives save, cancelEdit and moveDown, 6 gives leave and
    * moveDown, and the initial -1 has every bit set, so it gives the same commands as 15.
    */
   public final void setMenuMode(int mode) {
      this.pendingMode = mode;
      this.setCommandSet(false);
      switch(this.pendingMode) {
      case 7:
         this.updateCommand(this.backToListCommand, false);
         break;
      default:
         this.removeCommand(this.backToListCommand);
         if((this.pendingMode & 0) == 0 && !this.modeLocked) {
            this.updateCommand(this.leaveCommand, false);
         }

         // Bit 1 swaps the leave command for save.
         if((this.pendingMode & 1) == 1) {
            this.removeCommand(this.leaveCommand);
            this.updateCommand(this.saveCommand, false);
         }

         if((this.pendingMode & 8) == 8) {
            this.updateCommand(this.cancelEditCommand, false);
         }

         if((this.pendingMode & 6) == 6) {
            this.updateCommand(this.moveDownCommand, false);
         }
      }

      MenuView view;
      CommandHandler handler;
      // The handler is told to refresh only when both owner and handler exist, so this also runs
      // safely while either is missing.
      if((view = super.owner) != null && (handler = view.commandHandler) != null) {
         handler.notifyUpdate();
      }

   }

   /**
    * Clears the item group and installs one command for codes 2 to 5 (moveUp, delete, edit, add);
    * any other code, such as the initial -1, leaves none.
    */
   public final void setSubMode(int mode) {
      this.currentMode = mode;
      this.setCommandSet(true);
      switch(this.currentMode) {
      case 2:
         this.updateCommand(this.moveUpCommand, true);
         break;
      case 3:
         this.updateCommand(this.deleteCommand, true);
         break;
      case 4:
         this.updateCommand(this.editCommand, true);
         break;
      case 5:
         this.updateCommand(this.addCommand, true);
      }

      MenuView view;
      CommandHandler handler;
      if((view = super.owner) != null && (handler = view.commandHandler) != null) {
         handler.notifyUpdate();
      }

   }

   // true clears the item commands, false clears the menu commands
   private void setCommandSet(boolean itemCommands) {
      if(itemCommands) {
         this.removeCommand(this.editCommand);
         this.removeCommand(this.addCommand);
         this.removeCommand(this.moveUpCommand);
         this.removeCommand(this.deleteCommand);
      } else {
         this.removeCommand(this.leaveCommand);
         this.removeCommand(this.saveCommand);
         this.removeCommand(this.cancelEditCommand);
         this.removeCommand(this.moveDownCommand);
         this.removeCommand(this.backToListCommand);
      }

   }
}
