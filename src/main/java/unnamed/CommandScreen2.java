/*
 * Base for a turn-by-turn guidance screen. commandAction dispatches the soft-key commands by
 * identity to navigation actions. display turns one guidance step's raw values into wrapped text,
 * formatted strings and images, then hands them all to the subclass's render. The background and
 * side icons live in fields between display calls, and the subclass's getScreenWidth sets how wide
 * text may wrap.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public abstract class CommandScreen2 extends TrackingUpdater implements CommandListener
{
    /**
     * Each ActionCommand is bound to this screen as listener, so commandAction receives it and
     * tells the commands apart by reference alone.
     */
    public Command okCommand = new ActionCommand(Commands.cancelCommand, this);
    public Command backCommand = new ActionCommand(Commands.backLabel, this);
    public Command helpCommand = new ActionCommand(Commands.helpLabel, this);
    public Command menuCommand = new ActionCommand(Commands.menuLabel, this);
    public Command cancelCommand = new ActionCommand(Commands.cancelLabel, this);
    public Command infoCommand = new ActionCommand(Commands.infoLabel, this);
    public Command startCommand;
    /**
     * In MIDP's Font constants these values are the proportional face, bold style and large size;
     * the same font measures both wrapped strings.
     */
    public final Font labelFont = Font.getFont(32, 1, 16);
    public Image leftIcon;
    public Image rightIcon;
    private StringBuffer textBuffer = new StringBuffer();
    private Image cachedBackground = null;
    /**
     * The direction the cached image was loaded for, compared by reference rather than by equals.
     */
    private ListItem2 cachedBackgroundKey = null;
    /**
     * True while the fork background is shown; it forces the next non-fork step to fetch the
     * direction image again.
     */
    private boolean backgroundDirty = false;

    public CommandScreen2()
    {
        // Unlike the commands above, this one has SCREEN type, priority 0 and a label from the
        // resource table.
        this.startCommand = new ActionCommand(resources.getString((short)218), Command.SCREEN, 0, this);
    }

    public void commandAction(Command command, Displayable display)
    {
        if(command == this.okCommand)
        {
            this.navigate();
            return;
        }

        // A command matching none of the fields falls through every branch and does nothing.
        if(command == this.startCommand)
        {
            resetMode();
            return;
        }
        if(command == this.infoCommand)
            navigator.switchTo(28, true);
        else if(command != this.menuCommand && command != this.helpCommand)
        {
            if(command == this.backCommand)
                goToMenu();
            else if(command == this.cancelCommand)
            {
                // The state is set before the switch, so it is already in place when screen 2 is
                // entered.
                game.state = 2;
                navigator.switchTo(2, true);
            }
        }
        else
            this.handleBack();
    }

    public final void display(String title, String subtitle, int distance, float speed, int unitSystem, String extraInfo, ListItem2 direction, ListItem2 iconCode, int step, boolean forkEdge, boolean hasRoundabout, boolean isImportantTurn)
    {
        String wrappedTitle = this.wrapText(title, this.labelFont);
        String wrappedSubtitle = this.wrapText(subtitle, this.labelFont);
        Image roundaboutIcon;

        if(forkEdge)
        {
            // Background 17 is fetched only on the first of consecutive fork steps; later fork
            // steps keep that image until a non-fork step clears the flag.
            if(!this.backgroundDirty)
            {
                this.cachedBackground = resources.getBackgroundImage(17);
                this.backgroundDirty = true;
            }
        }
        else
        {
            if(this.cachedBackground == null || this.cachedBackgroundKey != direction || this.backgroundDirty)
            {
                this.cachedBackground = resources.getDirectionIcon(direction);
                this.cachedBackgroundKey = direction;
            }

            this.backgroundDirty = false;
            this.cachedBackground = resources.getDirectionIcon(direction);
        }

        // No turn icon is shown on a fork step or when there is no icon code.
        if(forkEdge || iconCode == null)
            roundaboutIcon = null;
        else
            roundaboutIcon = resources.getIcon(iconCode);

        if(hasRoundabout)
        {
            // A side icon is fetched once and kept while its flag stays true; a false flag drops
            // it, so the next true fetches it again.
            if(this.leftIcon == null)
                this.leftIcon = resources.getSideIcon(0);
        }
        else
            this.leftIcon = null;

        if(isImportantTurn)
        {
            if(this.rightIcon == null)
                this.rightIcon = resources.getSideIcon(1);
        }
        else
            this.rightIcon = null;

        TextFormatter formatter = TextFormatter.getInstance();

        // One buffer serves all three strings, so it must be emptied before each append and copied
        // to a String before the next reset, or the texts would run together.
        this.textBuffer.setLength(0);
        formatter.appendPrefix(unitSystem, this.textBuffer, false);
        String prefixStr = this.textBuffer.toString();

        this.textBuffer.setLength(0);
        formatter.appendDistance(distance, this.textBuffer);
           String distanceStr = this.textBuffer.toString();

           this.textBuffer.setLength(0);
           formatter.appendSpeed(speed, this.textBuffer);
           String speedStr = this.textBuffer.toString();

           this.render(wrappedTitle, wrappedSubtitle, prefixStr, distanceStr, speedStr, this.cachedBackground, roundaboutIcon, extraInfo, this.leftIcon, this.rightIcon);
    }

    public abstract int getScreenWidth();

    private String wrapText(String text, Font font)
    {
        // Integer arithmetic: a 240-pixel screen gives 240 * 90 / 100 - 10 = 206 pixels per line.
        int maxWidth = this.getScreenWidth() * 90 / 100 - 10;
        return TextFormatter.wrap(text, maxWidth, font);
    }

    public abstract void render(String title, String subtitle, String prefix, String distance, String speed, Image background, Image roundaboutIcon, String extra, Image leftIcon, Image rightIcon);

    // abstract: handles the menu and help commands
    public abstract void handleBack();
}
