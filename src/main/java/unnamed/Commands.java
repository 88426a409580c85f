package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The shared command table. initCommands builds every command once from the string table (texts
 * 780 to 818); screens copy them into their own ActionCommands.
 */
public final class Commands {

    /**
     * Every field is null until initCommands has run; reading one earlier gives null.
     */
    public static Command back;

    public static Command open;

    public static Command backCommand;

    public static Command okCommand;

    public static Command cancelCommand;

    public static Command closeCommand;

    public static Command selectCommand;

    public static Command infoCommand;

    public static Command helpCommand;

    public static Command settingsCommand;

    public static Command saveCommand;

    public static Command editCommand;

    public static Command deleteCommand;

    public static Command searchCommand;

    public static Command exitCommand;

    public static Command nextCommand;

    public static Command returnCommand;

    public static Command stepBackCommand;

    public static Command menuCommand;

    public static Command secondaryCommand;

    public static Command thirdCommand;

    public static Command backLabel;

    public static Command helpLabel;

    public static Command menuLabel;

    public static Command cancelLabel;

    public static Command infoLabel;

    public static Command backAction;

    public static Command backAltAction;

    public static Command searchAction;

    public static Command fullscreenAction;

    public static Command exitAction;

    public static Command toggleAction;

    public static Command nextAction;

    public static Command zoomInAction;

    public static Command zoomOutAction;

    public static Command zoomInItemAction;

    public static Command zoomOutItemAction;

    public static Command ACTION_LABEL;

    public static Command SELECT;

    private Commands() {
    }

    /**
     * Each call makes new Command objects; screens that copied the earlier ones keep those, and
     * matching on them by identity stops working.
     */
    public static void initCommands(StringTable2 texts) {
        // Texts 780 to 818 go in field order, one per command. Several commands share a type and
        // priority (back, backCommand, backAction) but are separate objects.
        back = new Command(texts.getString((short) 780), Command.BACK, 1);
        open = new Command(texts.getString((short) 781), Command.OK, 1);
        backCommand = new Command(texts.getString((short) 782), Command.BACK, 1);
        okCommand = new Command(texts.getString((short) 783), Command.OK, 1);
        cancelCommand = new Command(texts.getString((short) 784), Command.CANCEL, 1);
        closeCommand = new Command(texts.getString((short) 785), Command.EXIT, 1);
        selectCommand = new Command(texts.getString((short) 786), Command.ITEM, 1);
        // The priority sets the order within a type; lower numbers come first.
        infoCommand = new Command(texts.getString((short) 787), Command.SCREEN, 3);
        helpCommand = new Command(texts.getString((short) 788), Command.HELP, 4);
        settingsCommand = new Command(texts.getString((short) 789), Command.SCREEN, 5);
        saveCommand = new Command(texts.getString((short) 790), Command.OK, 2);
        editCommand = new Command(texts.getString((short) 791), Command.ITEM, 2);
        deleteCommand = new Command(texts.getString((short) 792), Command.ITEM, 3);
        searchCommand = new Command(texts.getString((short) 793), Command.SCREEN, 2);
        // Priority 9, the highest number here, puts exit after the other commands of its type.
        exitCommand = new Command(texts.getString((short) 794), Command.EXIT, 9);
        nextCommand = new Command(texts.getString((short) 795), Command.SCREEN, 1);
        returnCommand = new Command(texts.getString((short) 796), Command.BACK, 2);
        stepBackCommand = new Command(texts.getString((short) 797), Command.BACK, 3);
        menuCommand = new Command(texts.getString((short) 798), Command.SCREEN, 6);
        secondaryCommand = new Command(texts.getString((short) 799), Command.SCREEN, 2);
        thirdCommand = new Command(texts.getString((short) 800), Command.SCREEN, 3);
        backLabel = new Command(texts.getString((short) 801), Command.BACK, 1);
        helpLabel = new Command(texts.getString((short) 802), Command.HELP, 4);
        menuLabel = new Command(texts.getString((short) 803), Command.SCREEN, 6);
        cancelLabel = new Command(texts.getString((short) 804), Command.CANCEL, 1);
        infoLabel = new Command(texts.getString((short) 805), Command.SCREEN, 3);
        backAction = new Command(texts.getString((short) 806), Command.BACK, 1);
        backAltAction = new Command(texts.getString((short) 807), Command.BACK, 2);
        searchAction = new Command(texts.getString((short) 808), Command.SCREEN, 2);
        fullscreenAction = new Command(texts.getString((short) 809), Command.SCREEN, 7);
        exitAction = new Command(texts.getString((short) 810), Command.EXIT, 9);
        toggleAction = new Command(texts.getString((short) 811), Command.SCREEN, 3);
        nextAction = new Command(texts.getString((short) 812), Command.SCREEN, 3);
        zoomInAction = new Command(texts.getString((short) 813), Command.SCREEN, 4);
        zoomOutAction = new Command(texts.getString((short) 814), Command.SCREEN, 5);
        zoomInItemAction = new Command(texts.getString((short) 815), Command.ITEM, 4);
        zoomOutItemAction = new Command(texts.getString((short) 816), Command.ITEM, 5);
        ACTION_LABEL = new Command(texts.getString((short) 817), Command.ITEM, 1);
        SELECT = new Command(texts.getString((short) 818), Command.OK, 1);
    }

    /**
     * Puts the two commands into the target next to each other: both are taken out first and added
     * again in order, so repeated calls leave one copy of each.
     */
    public static void addCommandPair(CommandHandler target, Command first, Command second) {
        // Removal first means a second call adds no copies, and second always ends up after first.
        target.removeCommand(first);
        target.removeCommand(second);
        target.addCommand(first);
        target.addCommand(second);
    }
}
