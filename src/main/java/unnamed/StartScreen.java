package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * The main menu screen with grid-based navigation to search, favorites,
 * map, route planner, settings, and services. Implements
 * {@link ItemActionListener} for menu item selection and uses
 * {@link GridContainer} with centered vertical layout.
 */
public final class StartScreen extends CommandScreen implements ItemActionListener, IntPairPredicate, Overlay {
    private boolean loaded;
    public GridContainer menu;
    public NamedItem searchItem;
    public NamedItem favoritesItem;
    public NamedItem mapItem;
    public NamedItem routePlannerItem;
    public NamedItem settingsItem;
    public NamedItem servicesItem;
    private Command optionsCommand;
    private Command contextCommand;
    private Command menuCommand;
    private Command aboutCommand;
    private MessageScreen activeDialog;

    /**
     * Creates the StartScreen and initializes the grid menu with 6 items:
     * Route planner, Search, Favorites, Map, Services, and Settings.
     * Registers this screen with the key mapper and builds the
     * grouped commands.
     */
    public StartScreen() {
        KeyMapper.getInstance().register(this, false);
        this.menu = new GridContainer(new ItemList(""), Anchor.GRID);
        this.menu.centerVertically = true;
        // The screen itself is the menu overlay and answers test with false.
        this.menu.overlay = this;
        this.searchItem = this.createItem(resources.get((short) 458), "/search.png");
        this.favoritesItem = this.createItem(resources.get((short) 430), "/favorites.png");
        this.mapItem = this.createItem(resources.get((short) 218), "/map.png");
        this.routePlannerItem = this.createItem(resources.get((short) 219), "/routeplanner.png");
        this.settingsItem = this.createItem(resources.get((short) 94), "/settings.png");
        this.servicesItem = this.createItem(resources.get((short) 325), "/services.png");
        // Insertion order sets grid order: route planner comes first, not search.
        this.menu.addItem(this.routePlannerItem);
        this.menu.addItem(this.searchItem);
        this.menu.addItem(this.favoritesItem);
        this.menu.addItem(this.mapItem);
        this.menu.addItem(this.servicesItem);
        this.menu.addItem(this.settingsItem);
        this.menu.setSelectCommand(this.selectCommand, true);
        Vector groupCommands;
        (groupCommands = new Vector()).addElement(this.helpCommand);
        groupCommands.addElement(this.infoCommand);
        Vector optionCommands;
        (optionCommands = new Vector()).addElement(this.settingsCommand);
        optionCommands.addElement(this.languageCommand);
        this.optionsCommand = new GroupCommand(this.resources.get((short) 699), 1, optionCommands);
        this.menuCommand = new GroupCommand(this.resources.get((short) 126), 15, groupCommands);
        this.aboutCommand = new ActionCommand(this.resources.get((short) 689), 8, 3, this);
    }

    /**
     * Loads the "on" (highlighted) variants of each menu icon image
     * and the list background, once.
     */
    private void showOnImages() {
        if (this.loaded) {
            return;
        }
        // The flag is set before loading, so a failed load is never retried.
        this.loaded = true;
        ImageCacheUtil.setPressedImage(this.searchItem, "/search_on.png");
        ImageCacheUtil.setPressedImage(this.favoritesItem, "/favorites_on.png");
        ImageCacheUtil.setPressedImage(this.mapItem, "/map_on.png");
        ImageCacheUtil.setPressedImage(this.routePlannerItem, "/routeplanner_on.png");
        ImageCacheUtil.setPressedImage(this.settingsItem, "/settings_on.png");
        ImageCacheUtil.setPressedImage(this.servicesItem, "/services_on.png");
        // The list background is faded with a value of 0x40 before use.
        Image background = StringTable2.fade(StringTable2.loadImage("/list_bkg.png"), 0x40);
        this.menu.setBackground(background, true);
    }

    /**
     * Factory method that creates a NamedItem with the given label and icon.
     * The resulting item reports its selection to this screen and gets
     * the select command.
     *
     * @param label       the display label
     * @param iconPath path to the icon image resource
     * @return the newly created NamedItem
     */
    private NamedItem createItem(String label, String iconPath) {
        Image icon = StringTable2.loadImage(iconPath);
        NamedItem item;
        ((FormItem) (item = new NamedItem(this.menu, null, icon, label, Anchor.GRID_ITEM))).listener = this;
        item.setDefaultCommand(this.selectCommand);
        return item;
    }

    /**
     * Shows the commands that apply in the current app state and
     * commits the menu's command list.
     */
    private void resetCommands() {
        // buildOptionsMenu must run before the account and other commands so contextCommand exists
        // when addCommands next registers it.
        this.menu.showCommand(this.optionsCommand);
        this.buildOptionsMenu();
        UserAccount account;
        if ((account = game.account) != null
                && !account.anonymous) {
            this.menu.showCommand(accountCommand);
        }
        if (Platform.supportsJoinGroup()) {
            this.menu.showCommand(joinGroupCommand);
        }
        if (NavigationSettings.isSupported()) {
            this.menu.showCommand(demoCommand);
        }
        if (Platform.supportsSharing()) {
            this.menu.showCommand(shareCommand);
        }
        this.menu.showCommand(this.menuCommand);
        this.menu.showCommand(exitCommand);
        this.menu.commitCommands();
    }

    /**
     * Registers all of the screen's commands with the menu.
     */
    private void addCommands() {
        // On the first show contextCommand is still null, because resetCommands creates it
        // afterwards.
        this.menu.registerCommand(this.optionsCommand);
        this.menu.registerCommand(this.menuCommand);
        this.menu.registerCommand(this.contextCommand);
        if (Platform.supportsSharing()) {
            this.menu.registerCommand(this.shareCommand);
        }
        this.menu.registerCommand(this.accountCommand);
        this.menu.registerCommand(demoCommand);
        if (Platform.supportsJoinGroup()) {
            this.menu.registerCommand(this.joinGroupCommand);
        }
        this.menu.registerCommand(this.exitCommand);
    }

    /** Activates the menu, sets up its commands, and loads highlighted icon images. */
    public final void attach(Display display) {
        this.addCommands();
        this.resetCommands();
        this.menu.show(display);
        this.showOnImages();
    }

    /**
     * Handles menu item selection callbacks by opening the section
     * that belongs to the selected item.
     */
    public final void onItemSelected(Command command, FormItem form) {
        if (form == this.favoritesItem) {
            this.openSection((short) 1);
        } else if (form == this.searchItem) {
            this.openSection((short) 0);
        } else if (form == this.mapItem) {
            this.openSection((short) 2);
        } else if (form == this.routePlannerItem) {
            this.openSection((short) 3);
        } else if (form == this.settingsItem) {
            this.openSection((short) 4);
        } else if (form == this.servicesItem) {
            this.openSection((short) 5);
        }
    }

    /**
     * Handles commands: the select command selects the focused menu item,
     * the about command shows a dialog, and all other commands delegate
     * to {@link CommandScreen#commandAction}.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.selectCommand) {
            this.onItemSelected(command, this.menu.getItem(this.menu.getSelectedIndex()));
            return;
        }
        if (command == this.aboutCommand) {
            this.showAboutDialog();
            return;
        }
        // Any other command may change the account or platform state, so the commands are
        // registered and shown again.
        super.commandAction(command, displayable);
        this.addCommands();
        this.resetCommands();
    }

    /**
     * Shows the dialog of the about command. Its action button switches
     * the mode on or off depending on the current state.
     */
    private void showAboutDialog() {
        StringTable2 resources = NavigationSettings.getInstance().context;
        String closeLabel = resources.get((short) 705);
        String infoText;
        String actionLabel;
        String actionHint;
        // Both branches use the same info text; only the button label and hint depend on voice
        // mode.
        if (game.voiceMode == 0) {
            infoText = resources.get((short) 689);
            actionLabel = resources.get((short) 773);
            actionHint = resources.get((short) 775);
        } else {
            infoText = resources.get((short) 689);
            actionLabel = resources.get((short) 774);
            actionHint = resources.get((short) 776);
        }
        ActionCommand2[] buttons = new ActionCommand2[]{
                new ActionCommand2(actionHint, 4, 1, new ItemListener() {
                    private final StartScreen owner;

                    {
                        this.owner = StartScreen.this;
                    }

                    public final void onAction() {
                        // Voice mode 0 turns voice on, if needed after a prompt; any other mode
                        // turns it off.
                        if (StartScreen.getAppInstance().voiceMode == 0) {
                            // The dialog is built once and reused on later presses.
                            if (this.owner.activeDialog == null) {
                                this.owner.activeDialog = new MessageScreen(StartScreen.getAppInstance(),
                                        StartScreen.getNavigator()) {
                                    public final void onDismiss() {
                                    }

                                    public final void onCancel() {
                                    }

                                    public final void onConfirm() {
                                        StartScreen.setVoiceEnabled(true);
                                    }
                                };
                            }
                            // If prompt returns false, no confirmation comes, so voice is turned
                            // on directly.
                            if (!this.owner.activeDialog.prompt((short) 201, (short) 668,
                                    (short) 145, (short) 146)) {
                                StartScreen.setVoiceEnabled(true);
                            }
                        } else {
                            StartScreen.setVoiceEnabled(false);
                        }
                    }
                }),
                new ActionCommand2(closeLabel, 2, 1, null)
        };
        this.showAlert(NodeFactory.getInstance().create(infoText, actionLabel, null, buttons));
    }

    public final boolean test(int keyCode, int modifiers) {
        return false;
    }

    /**
     * Builds the context submenu and shows it on the menu.
     * The about command is only included for admin accounts.
     */
    private void buildOptionsMenu() {
        Vector commands = new Vector();
        UserAccount user;
        // The about command is offered only to admin accounts.
        if ((user = game.account) != null
                && user.admin) {
            commands.addElement(this.aboutCommand);
        }
        commands.addElement(this.feedbackCommand);
        commands.addElement(this.versionCommand);
        // A new group command is built on every reset, replacing the earlier one.
        this.contextCommand = new GroupCommand(this.resources.get((short) 698), 2, commands);
        this.menu.showCommand(this.contextCommand);
    }

    /** Not used on this screen. */
    public final void onSizeChanged(int x, int y) {
    }

    /** Returns the shared AppState. */
    public static NavigationSettings getAppInstance() {
        return game;
    }

    /** Returns the shared navigator. */
    public static BaseScreen4 getNavigator() {
        return navigator;
    }
}
