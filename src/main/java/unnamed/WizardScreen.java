/*
 * Abstract multi-step wizard. When startCommand, confirmCommand or nextCommand arrives,
 * commandAction advances the inherited step field from the current selection, pushes the step it
 * left onto historyStack, and asks the subclass to redraw through refreshView. backCommand pops
 * the last step left, or closes the screen when the history is empty. Subclasses supply the
 * selection, the first step's result, the typed input and the options through the abstract
 * methods.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class WizardScreen extends LocationRequest implements CommandListener {
    public Command startCommand;
    public Command nextCommand;
    private Command confirmCommand;
    public Command backCommand;
    public Stack historyStack = null;

    public WizardScreen() {
        startCommand = new ActionCommand(Commands.editCommand, this);
        nextCommand = new ActionCommand(Commands.exitCommand, this);
        confirmCommand = new ActionCommand(Commands.backCommand, this);
        backCommand = new ActionCommand(Commands.stepBackCommand, this);
        historyStack = new Stack();
        // The recipient steps offer the phone's contacts.
        ContactLoader.start(game);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == startCommand || command == confirmCommand || command == nextCommand) {
            int selIndex = getSelectedIndex();
            boolean addHistory = true;
            // Kept so the history records the step being left, since the switch overwrites step.
            int leftStep = step;

            // Each step takes the current selection and moves on; the left step is kept for going back
            switch (step) {
                case 0:
                    resultType = getResult(selIndex);
                    step = 1;
                    // Result 4 skips step 1 and sets searchMode 1; results 3 and 4 clear enabled,
                    // which later routes the flow to step 7 instead of starting the request.
                    if (resultType == 4) {
                        searchMode = 1;
                        step = 2;
                    }
                    if (resultType == 3 || resultType == 4) {
                        enabled = false;
                    }
                    break;

                case 1:
                    // Selections 0 and 1 pick searchMode 1 and 2; any other index picks 3.
                    if (selIndex == 0) searchMode = 1;
                    else if (selIndex == 1) searchMode = 2;
                    else searchMode = 3;
                    step = 3;
                    break;

                case 2:
                    step = 3;
                    break;

                case 3:
                    if (game.contactsState != NavigationSettings.CONTACTS_UNREADABLE) {
                        // Outside CONTACTS_UNREADABLE the first entry goes to the contact list (4)
                        // and others to input (5); in CONTACTS_UNREADABLE input only.
                        step = selIndex == 0 ? 4 : 5;
                    } else {
                        step = 5;
                    }
                    break;

                case 4:
                    // With no contacts, the wizard falls back to step 3 and pops the entry pushed
                    // when step 3 was left, so the history stays as it was before step 4.
                    if (contacts == null || contacts.length == 0) {
                        step = 3;
                        addHistory = false;
                        if (historyStack.size() > 0) popState();
                    } else {
                        // The value key depends on searchMode. A contact holding more than one
                        // value goes to step 6 to pick one; otherwise its first value is used.
                        radius = searchMode == 1 ? 103 : 115;
                        if (contacts[selIndex].countValues(radius) > 1) {
                            step = 6;
                            selectedContact = contacts[selIndex];

                        } else {
                            serverAddress = contacts[selIndex].getString(radius, 0);
                            if (enabled) startRequest();
                            else step = 7;
                        }
                    }
                    break;

                case 5:
                    if (searchMode == 1) serverAddress = getRawInput();
                    else serverAddress = readInput();
                    // Null or empty input keeps step 5 and pushes nothing, so back does not lead
                    // to the same step.
                    if (serverAddress == null || serverAddress.length() == 0) {
                        addHistory = false;
                    } else {
                        if (enabled) startRequest();
                        else step = 7;
                    }
                    break;

                case 6:
                    serverAddress = selectedContact.getString(radius, selIndex);
                    if (enabled) startRequest();
                    else step = 7;
                    break;

                case 7:
                    query = getOption(selIndex);
                    step = 8;
                    break;

                // The last step starts the request and pushes nothing.
                case 8:
                    startRequest();
                    addHistory = false;
                    break;
                default:
                    break;
            }

            if (addHistory) pushState(leftStep);
            refreshView();
        } else if (command == backCommand) {
            // Example: at step 5, reached through steps 0, 1 and 3, the stack holds 0, 1 and 3;
            // back shows 3, then 1, then 0, and a fourth back closes the screen.
            if (historyStack.size() == 0) {
                close();
            } else {
                step = popState();
                refreshView();
            }
        }
    }

    public abstract void refreshView();

    public abstract int getSelectedIndex();

    public abstract int getResult(int selectedIndex);

    public abstract String readInput();

    public abstract String getOption(int selectedIndex);

    public abstract String getRawInput();

    /**
     * The stack stores Integer objects, which popState unboxes by cast.
     */
    public final void pushState(int leftStep) {
        historyStack.push(new Integer(leftStep));
    }

    public final int popState() {
        return ((Integer) historyStack.pop()).intValue();
    }
}
