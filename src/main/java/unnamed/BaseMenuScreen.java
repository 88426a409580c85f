/*
 * Base for menu screens that creates one shared set of commands with fixed item priorities and
 * routes each to an action hook. The constructor builds every command once, leaving export and
 * options unset when the platform lacks them. commandAction then matches the fired command by
 * identity against those fields and calls the matching method, with on and off both going to
 * setPower. It also gives a fixed no-changes answer and a confirmation alert shown through
 * showAlert.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class BaseMenuScreen extends ViewBase implements CommandListener
{
    /**
     * Each field holds one command instance, and commandAction compares by reference, so only the
     * very object created here is dispatched.
     */
    public Command settingsCommand, onCommand, offCommand,
            aboutCommand, exitCommand, okCommand, backCommand, forwardCommand,
            refreshCommand, removeCommand, deleteCommand, exportCommand,
            optionsCommand, selectCommand;

    public BaseMenuScreen()
    {
        selectCommand = new ActionCommand(Commands.backCommand, this);
        // Priorities rise from 1 for back to 10 for options; in LCDUI a lower number marks a more
        // important command, so back and forward sort first among the item commands.
        backCommand = new ActionCommand(resources.get((short) 248), Command.ITEM, 1, this);
        forwardCommand = new ActionCommand(resources.get((short) 249), Command.ITEM, 2, this);
        okCommand = new ActionCommand(Commands.okCommand, this);
        onCommand = new ActionCommand(resources.get((short) 689), Command.ITEM, 3, this);
        offCommand = new ActionCommand(resources.get((short) 692), Command.ITEM, 3, this);
        refreshCommand = new ActionCommand(resources.get((short) 693), Command.ITEM, 4, this);
        deleteCommand = new ActionCommand(resources.get((short) 309), Command.ITEM, 5, this);
        removeCommand = new ActionCommand(resources.get((short) 319), Command.ITEM, 5, this);
        // When export is unsupported the field stays null, and a non-null command can then never
        // match it.
        if (Platform.supportsExport())
            exportCommand = new ActionCommand(resources.get((short) 44), Command.ITEM, 6, this);
        settingsCommand = new ActionCommand(resources.get((short) 391), Command.ITEM, 7, this);
        new ActionCommand(resources.get((short) 132), Command.ITEM, 8, this);
        aboutCommand = new ActionCommand(resources.get((short) 118), Command.ITEM, 9, this);
        exitCommand = new ActionCommand(Commands.closeCommand, this);
        if (Platform.supportsOptions())
            optionsCommand = new ActionCommand(resources.get((short) 694), Command.ITEM, 10, this);
    }

    public void commandAction(Command command, Displayable disp)
    {
        // Branches are tested in order and the first identical field wins; a command matching none
        // of them is ignored.
        if (command == exitCommand)
        {
            exit();
        }
        else if (command == okCommand)
        {
            ok();
        }
        else if (command == aboutCommand)
        {
            about();
        }
        else if (command == removeCommand)
        {
            remove();
        }
        else if (command == backCommand)
        {
            back();
        }
        else if (command == forwardCommand)
        {
            forward();
        }
        else if (command == deleteCommand)
        {
            delete();
        }
        else if (command == exportCommand)
        {
            export();
        }
        else if (command == refreshCommand)
        {
            refresh();
        }
        else if (command == settingsCommand)
        {
            settings();
        }
        else if (command == onCommand)
        {
            setPower(true);
        }
        else if (command == offCommand)
        {
            setPower(false);
        }
        else if (command == optionsCommand)
        {
            options();
        }
    }

    /**
     * Final and constant, so no subclass can report pending edits through this check.
     */
    public final boolean hasUnsavedChanges()
    {
        return false;
    }

    public final void showConfirmation()
    {
        String title = resources.get((short) 69);
        String msg = resources.get((short) 69);
        BackgroundImage bg = Images.getInstance().getBackground();
        Layer alert = NodeFactory.getInstance().create(title, msg, bg, null, false);
        showAlert(alert);
    }
}
