package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Base of the route planner menu (BaseMenuScreen, RoutePlannerScreen): the route logic of
 * ScreenController (origin and destination, the route request, the dialogs) behind the actions
 * the menu's commands call, plus the route commands of the planner: calculate the route, start
 * and stop guidance, and the optional command that shows the planner's hint dialog.
 */
public abstract class ViewBase extends ScreenController {

    /** Route following, started and stopped by startCommand and stopCommand. */
    public RouteGuide guidance = game.routeGuide;

    /**
     * One listener serves all four commands, matching them by identity.
     */
    private final CommandListener routeActions = new CommandListener() {
        public final void commandAction(Command command, Displayable displayable) {
            if (command == routeCommand) {
                proceed(true);
            } else if (command == startCommand) {
                startSimulation();
                // The menu is rebuilt after start or stop, so it shows the command that applies
                // now.
                updateMenu();
            } else if (command == stopCommand) {
                stopSimulation();
                updateMenu();
            } else if (command == optionalCommand) {
                options();
            }
        }
    };

    /**
     * Field initializers run in order. routeActions is declared above, so it is set when these
     * commands are built; moving it below would hand them a null listener.
     */
    public Command routeCommand = new ActionCommand(resources.get((short) 695), Command.SCREEN, 2, this.routeActions);
    /**
     * Start and stop share priority 4; the route command has 2.
     */
    public Command startCommand = new ActionCommand(resources.get((short) 697), Command.SCREEN, 4, this.routeActions);
    public Command stopCommand = new ActionCommand(resources.get((short) 700), Command.SCREEN, 4, this.routeActions);
    public Command optionalCommand = new ActionCommand(Commands.helpCommand, this.routeActions);

    /**
     * Puts the commands that apply now on the menu.
     */
    public abstract void updateMenu();

    /**
     * The optional command is offered unless the platform turns help off.
     */
    public final boolean isOptionalCommandShown() {
        return !Platform.isInfoDisabled();
    }

    /**
     * Opens the origin choices, own position included.
     */
    public final void selectOrigin() {
        getOptionsTask().onAction();
    }

    /**
     * Leaves the planner; subclasses note that closing was asked for.
     */
    public void requestClose() {
        goBack();
    }

    public void exit() {
        // Goes through requestClose so that a subclass's override also applies on exit.
        requestClose();
    }

    public void back() {
        goBack();
    }

    /** Calculates the route between origin and destination. */
    public void ok() {
        proceed(true);
    }

    /** Shows the route on the map. */
    public void forward() {
        openView(2);
    }

    /** The screen's information dialog. */
    public void about() {
        goToMenu();
    }

    /** Clears origin and destination. */
    public void remove() {
        reset();
    }

    /** Clears origin and destination. */
    public void delete() {
        reset();
    }

    /** Sends the route (the send wizard, screen 24). */
    public void export() {
        navigator.switchTo(24, true);
    }

    /** Shows the origin and destination names again. */
    public void refresh() {
        refreshTitles();
    }

    public void settings() {
        navigator.switchTo(4, true);
    }

    /** The planner's hint dialog, whose action opens the origin choices. */
    public void options() {
        showHelp();
    }

    /** Turns voice guidance on or off. */
    public void setPower(boolean on) {
        setVoiceEnabled(on);
    }
}
