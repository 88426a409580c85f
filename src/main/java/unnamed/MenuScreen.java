/*
 * Base for menu screens: the constructor builds a fixed set of soft-key commands, commandAction
 * dispatches each one to an abstract action, and refreshContent fits the iconHolder picture to the
 * screen width. Subclasses supply the actions and applyImage, and nextCommand exists only after
 * setNextVisible(true).
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public abstract class MenuScreen extends BaseScreen implements CommandListener {
   public Command helpCommand;
   public Command okCommand;
   public Command backCommand = new ActionCommand(Commands.cancelCommand, this);
   public Command cancelCommand = new ActionCommand(Commands.backCommand, this);
   public Command secondaryCommand;
   public Command thirdCommand;
   public Command refreshCommand;
   public Command exitCommand;
   public Command infoCommand;
   public Command optionsCommand;
   public Command nextCommand;
   public Command menuCommand;
   public Command settingsCommand;
   /**
    * The place the screen shows: its picture heads the screen, and info is offered when it has
    * attribute rows.
    */
   public ImageCarrier iconHolder;

   public MenuScreen() {
      this.okCommand = new ActionCommand(Commands.okCommand, this);
      this.secondaryCommand = new ActionCommand(Commands.secondaryCommand, this);
      this.thirdCommand = new ActionCommand(Commands.thirdCommand, this);
      this.refreshCommand = new ActionCommand(Commands.helpCommand, this);
      this.exitCommand = new ActionCommand(Commands.infoCommand, this);
      // Three commands take their labels from resource text ids, with the given type and priority,
      // instead of copying a Commands template.
      this.helpCommand = new ActionCommand(resources.getText((short)124), Command.SCREEN, 90, this);
      this.infoCommand = new ActionCommand(Commands.settingsCommand, this);
      this.optionsCommand = new ActionCommand(resources.getText((short)445), Command.SCREEN, 4, this);
      this.menuCommand = new ActionCommand(Commands.menuCommand, this);
      this.settingsCommand = new ActionCommand(resources.getText((short)136), Command.SCREEN, 51, this);
   }

   public void commandAction(Command command, Displayable displayable) {
      if(command == this.backCommand) {
         this.goBack();
      } else if(command == this.cancelCommand) {
         if(game.mode == 1) {
            this.confirm();
         } else if(game.mode == 2) {
            this.close(false);
         }
      } else if(command == this.okCommand) {
         this.close(true);
      } else if(command == this.secondaryCommand) {
         this.secondary();
      } else if(command == this.thirdCommand) {
         this.third();
      } else if(command == this.refreshCommand) {
         this.refresh();
      } else if(command == this.helpCommand) {
         this.openHelp();
      } else if(command == this.exitCommand) {
         this.exit();
      } else if(command == this.infoCommand) {
         // Info opens only when iconHolder has attribute rows.
         if(iconHolder.getCells() != null) {
            this.showInfo();
         }
      } else if(command == this.nextCommand) {
         this.next();
      } else if(command == this.settingsCommand) {
         this.openSettings();
      }

   }

   /**
    * After the base refresh, the picture is cropped to the screen width and handed to applyImage;
    * with no picture, nothing is applied.
    */
   public final void refreshContent() {
      super.refreshContent();
      if(iconHolder.getImage() != null) {
         this.applyImage(this.cropImage(GraphicsUtils.getInstance().width));
      }

   }

   /**
    * Creates the next command only on the first true call; false changes nothing.
    */
   public final void setNextVisible(boolean visible) {
      if(visible && this.nextCommand == null) {
         this.nextCommand = new ActionCommand(resources.getText((short)518), Command.SCREEN, 5, this);
      }

   }

   public abstract void applyImage(Image image);

   /**
    * Images at most width-12 wide are returned unchanged. Wider ones are copied into a new image
    * 15 pixels narrower than the screen and shifted left: with width 240 and a 300-wide picture,
    * offset is 30 and the draw x is -(300-240+30)/2 = -45 into a 225-wide image. iconHolder and
    * its image must be non-null.
    */
   public final Image cropImage(int width) {
      Image image;
      if((image = iconHolder.getImage()).getWidth() > width - 12) {
         int offset = (image.getWidth() - width) / 2;
         Image cropped = Image.createImage(width - 15, image.getHeight());
         cropped.getGraphics().drawImage(image, -(image.getWidth() - width + offset) / 2, 0, 0);
         image = cropped;
      }

      return image;
   }

   public abstract void confirm();

   public abstract void close(boolean confirmed);

   public abstract void secondary();

   public abstract void third();

   public abstract void refresh();

   public abstract void openHelp();

   public abstract void exit();

   public abstract void showInfo();

   public abstract void next();

   public abstract void openSettings();
}
