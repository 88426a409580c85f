package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Settings form built from grouped list entries; saving copies every control back into the shared
 * settings and then leaves the screen.
 */
public final class SettingsScreen extends CommandScreen {

    private Form menu;

    public ListEntry routeMenu;

    private Command placeListCommand = new ActionCommand(Commands.backLabel, this);
    private Command saveCommand = new ActionCommand(Commands.deleteCommand, this);
    private DropdownList unitChoice;
    private DropdownList routeModeChoice;
    private DropdownList displayChoice;
    private ActionButton placeListItem;
    private DropdownList routeChoice;
    private DropdownList nameChoice;
    private DropdownList tollChoice;
    private DropdownList highwayChoice;
    private DropdownList showRouteChoice;
    private DropdownList useCacheChoice;
    private DropdownList autoRerouteChoice;
    private DropdownList showTrafficChoice;
    private TextInputField timeField;

    private ActionButton nameItem;
    private PasswordField accountItem;

    private DropdownList showTollsChoice;
    private TextInputField stepField;
    private DropdownList rerouteChoice;

    private DropdownList voiceChoice;
    private TextInputField nameField;

    /**
     * Sections are added in a fixed order, and the route and timer sections appear only when their
     * availability checks pass at construction time.
     */
    public SettingsScreen() {
        menu = new Form(new ItemList(resources.getString((short) 94)), Anchor.FORM);

        ListEntry generalMenu = createGeneralMenu(resources.getString((short) 116));
        menu.addItemWithFlag(generalMenu, true);

        if (isRouteMenuAvailable()) {
            routeMenu = createRouteMenu(resources.getString((short) 117));
            menu.addItem(routeMenu);
            // Mode index 1 replaces the route section's contents with a single reset button, so the
            // initial layout matches what the listener would produce.
            if (routeModeChoice != null && routeModeChoice.selectedIndex == 1) {
                addResetItem();
            }
        }

        ListEntry accountMenu = createAccountMenu(resources.getString((short) 684));
        menu.addItem(accountMenu);

        ListEntry displayMenu = createDisplayMenu(resources.getString((short) 218));
        menu.addItem(displayMenu);

        if (isTimerAvailable()) {
            ListEntry timerMenu = createTimerMenu(resources.getString((short) 685));
            menu.addItem(timerMenu);
        }

        // Both the save and the inherited back and confirm commands go on the form, and
        // commandAction handles only save and placeListCommand itself.
        menu.addCommand(saveCommand);
        menu.addCommand(backCommand);
        menu.addCommand(openCommand);
    }

    /**
     * Builds the general section, which also holds the mode, display and route choices that
     * saveSettings reads without null checks.
     */
    private ListEntry createGeneralMenu(String label) {
        ListEntry generalMenu = new ListEntry(label);

        unitChoice = new DropdownList(resources.getString((short) 95), Anchor.FIELD);
        String[] unitOptions = {
            resources.getString((short) 96), resources.getString((short) 97), resources.getString((short) 98)
        };
        unitChoice.setItems(unitOptions, game.unitSystem);
        generalMenu.addItem(unitChoice);

        // Toggles the route section between the reset button and the full list of choices; it
        // assumes routeMenu exists, so it must only fire when the route section was created.
        ItemListener resetListener = new ItemListener() {
            private final SettingsScreen screen;
            {
                screen = SettingsScreen.this;
            }
            public final void onAction() {
                if (screen.routeModeChoice.selectedIndex == 1) {
                    screen.addResetItem();
                } else {
                    // Re-adds the same instances in their original order, so earlier selections
                    // survive a round trip through the reset layout.
                    screen.routeMenu.clearItems();
                    screen.routeMenu.addItem(screen.nameChoice);
                    screen.routeMenu.addItem(screen.tollChoice);
                    screen.routeMenu.addItem(screen.highwayChoice);
                    screen.routeMenu.addItem(screen.showRouteChoice);
                    screen.routeMenu.addItem(screen.useCacheChoice);
                    screen.routeMenu.addItem(screen.autoRerouteChoice);
                    screen.routeMenu.addItem(screen.showTrafficChoice);
                    screen.routeMenu.addItem(screen.timeField);
                }
            }
        };

        routeModeChoice = new DropdownList(resources.getString((short) 101), resetListener, Anchor.FIELD);
        String[] modeOptions = {
            resources.getString((short) 686), resources.getString((short) 687)
        };
        routeModeChoice.setItems(modeOptions, game.routeMode);
        generalMenu.addItem(routeModeChoice);

        displayChoice = new DropdownList(resources.getString((short) 438), Anchor.FIELD);
        // Maps the stored flag values back to a choice index: 63 selects 0, 27 selects 1, and
        // otherwise active selects 2. Any other flags with active false fall back to 0.
        int displayIndex = 0;
        if (game.flags == 63) {
            displayIndex = 0;
        } else if (game.flags == 27) {
            displayIndex = 1;
        } else if (game.active) {
            displayIndex = 2;
        }
        String[] displayOptions = {
            resources.getString((short) 655), resources.getString((short) 656), resources.getString((short) 657)
        };
        displayChoice.setItems(displayOptions, displayIndex);
        generalMenu.addItem(displayChoice);

        routeChoice = new DropdownList(resources.getString((short) 522), Anchor.FIELD);
        String[] routeOptions = {
            resources.getString((short) 554), resources.getString((short) 191),
            resources.getString((short) 519), resources.getString((short) 520)
        };
        routeChoice.setItems(routeOptions, getDisplayModeIndex());
        generalMenu.addItem(routeChoice);

        // placeListCommand is attached only here, so its handler in commandAction is reachable only
        // when this button exists.
        if (hasPlaceLists()) {
            placeListItem = new ActionButton(placeListCommand, null, resources.getString((short) 179),
                getPlaceListTitle(), Anchor.BUTTON);
            generalMenu.addItem(placeListItem);
        }

        return generalMenu;
    }

    /**
     * Builds the route section; each field's choice index is read back in saveSettings under the
     * same isRouteMenuAvailable check.
     */
    private ListEntry createRouteMenu(String label) {
        ListEntry routeMenu = new ListEntry(label);

        nameChoice = new DropdownList(resources.getString((short) 105), Anchor.FIELD);
        String[] nameOptions = {
            resources.getString((short) 106), resources.getString((short) 108),
            resources.getString((short) 107)
        };
        nameChoice.setItems(nameOptions, game.nameIndex);
        routeMenu.addItem(nameChoice);

        tollChoice = new DropdownList(resources.getString((short) 109), Anchor.FIELD);
        String[] tollOptions = {
            resources.getString((short) 110), resources.getString((short) 111)
        };
        tollChoice.setItems(tollOptions, game.tollMode);
        routeMenu.addItem(tollChoice);

        highwayChoice = new DropdownList(resources.getString((short) 112), Anchor.FIELD);
        String[] highwayOptions = {
            resources.getString((short) 110), resources.getString((short) 111)
        };
        highwayChoice.setItems(highwayOptions, game.highwayMode);
        routeMenu.addItem(highwayChoice);

        showRouteChoice = new DropdownList(resources.getString((short) 247), Anchor.FIELD);
        String[] routeOptions = {
            resources.getString((short) 257), resources.getString((short) 256)
        };
        // For yes/no lists, index 0 means true. saveSettings inverts this mapping with
        // selectedIndex == 0.
        showRouteChoice.setItems(routeOptions, game.showRoute ? 0 : 1);
        routeMenu.addItem(showRouteChoice);

        useCacheChoice = new DropdownList(resources.getString((short) 673), Anchor.FIELD);
        String[] cacheOptions = {
            resources.getString((short) 257), resources.getString((short) 256)
        };
        useCacheChoice.setItems(cacheOptions, game.useCache ? 0 : 1);
        routeMenu.addItem(useCacheChoice);

        autoRerouteChoice = new DropdownList(resources.getString((short) 674), Anchor.FIELD);
        String[] rerouteOptions = {
            resources.getString((short) 257), resources.getString((short) 256)
        };
        autoRerouteChoice.setItems(rerouteOptions, game.autoReroute ? 0 : 1);
        routeMenu.addItem(autoRerouteChoice);

        showTrafficChoice = new DropdownList(resources.getString((short) 107), Anchor.FIELD);
        String[] trafficOptions = {
            resources.getString((short) 257), resources.getString((short) 256)
        };
        showTrafficChoice.setItems(trafficOptions, game.showTraffic ? 0 : 1);
        routeMenu.addItem(showTrafficChoice);

        // The timeout is kept in milliseconds and shown in whole minutes, for example 180000
        // becomes "3". Remainders below a minute are dropped.
        String timeValue = String.valueOf(game.timeoutMs / 60000);
        timeField = new TextInputField(resources.getString((short) 703),
            resources.getString((short) 690), timeValue, 2, Anchor.FIELD);
        routeMenu.addItem(timeField);

        return routeMenu;
    }

    /**
     * Clears the whole route section, which leaves its choice objects detached but still
     * referenced, so saveSettings keeps reading their last selections.
     */
    private void addResetItem() {
        routeMenu.clearItems();
        ActionButton resetButton = new ActionButton(null, null, null,
            resources.getString((short) 688), true, Anchor.BUTTON);
        routeMenu.addItem(resetButton);
    }

    /**
     * Name and password stay null when no guidance account exists, and the items are created with
     * null text.
     */
    private ListEntry createAccountMenu(String label) {
        ListEntry accountMenu = new ListEntry(label);

        String name = null;
        String password = null;
        UserRights account;
        if ((account = game.guidance) != null) {
            name = account.userName;
            password = account.password;
        }

        nameItem = new ActionButton(null, null, resources.getString((short) 243),
            name, Anchor.BUTTON);
        accountMenu.addItem(nameItem);

        accountItem = new PasswordField(resources.getString((short) 703),
            resources.getString((short) 244), password, Anchor.BUTTON);
        accountMenu.addItem(accountItem);

        return accountMenu;
    }

    private ListEntry createDisplayMenu(String label) {
        ListEntry displayMenu = new ListEntry(label);

        // The tolls choice and step field exist only when the platform lacks step-size support,
        // and saveSettings uses the same check before touching them.
        if (!Platform.supportsStepSize()) {
            showTollsChoice = new DropdownList(resources.getString((short) 691), Anchor.FIELD);
            String[] tollsOptions = {
                resources.getString((short) 257), resources.getString((short) 256)
            };
            showTollsChoice.setItems(tollsOptions, game.showTollsFlag ? 0 : 1);
            displayMenu.addItem(showTollsChoice);

            String stepValue = String.valueOf(game.stepSize);
            stepField = new TextInputField(resources.getString((short) 703),
                resources.getString((short) 690), stepValue, 2, Anchor.FIELD);
            displayMenu.addItem(stepField);
        }

        rerouteChoice = new DropdownList(resources.getString((short) 731), Anchor.FIELD);
        String[] rerouteOptions = {
            resources.getString((short) 733), resources.getString((short) 732)
        };
        rerouteChoice.setItems(rerouteOptions, game.reroute ? 0 : 1);
        displayMenu.addItem(rerouteChoice);

        return displayMenu;
    }

    /**
     * The voice choice selects 0 ("on") only for a positive voiceMode with an account. A zero, a
     * negative value or no account selects 1.
     */
    private ListEntry createTimerMenu(String label) {
        ListEntry timerMenu = new ListEntry(label);

        int voiceIndex = 0;
        String accountName = null;

        UserRights account;
        if ((account = game.guidance) != null) {
            accountName = account.accountName;
            int voiceMode;
            if ((voiceMode = game.voiceMode) != 0 && voiceMode >= 0) {
                voiceIndex = 0;
            } else {
                voiceIndex = 1;
            }
        }

        voiceChoice = new DropdownList(resources.getString((short) 689), Anchor.FIELD);
        String[] voiceOptions = {
            resources.getString((short) 257), resources.getString((short) 256)
        };
        voiceChoice.setItems(voiceOptions, voiceIndex);
        timerMenu.addItem(voiceChoice);

        nameField = new TextInputField(resources.getString((short) 703),
            resources.getString((short) 287), accountName, 2, Anchor.FIELD);
        timerMenu.addItem(nameField);

        return timerMenu;
    }

    public final void attach(Display display) {
        menu.attach(display);
    }

    public final String getTimeValue() {
        return nameField.text;
    }

    public final String getAccountValue() {
        return accountItem.text;
    }

    /**
     * Saving writes back in the same order the sections were built, and each optional section is
     * guarded by the same check used when it was created.
     */
    private void saveSettings() {
        game.setUnitSystem(unitChoice.selectedIndex);
        game.routeMode = routeModeChoice.selectedIndex;

        // Each display index writes a consistent set of active, flags, tolls and POI values. These
        // are the flag values the constructor maps back to an index.
        switch (displayChoice.selectedIndex) {
            case 0:
                game.setActive(false);
                game.flags = 63;
                game.showTolls = true;
                game.showPoi = true;
                break;
            case 1:
                game.setActive(false);
                game.flags = 27;
                game.showTolls = false;
                game.showPoi = false;
                break;
            case 2:
                game.setActive(true);
                game.flags = 0;
                game.showTolls = false;
                game.showPoi = false;
                break;
        }

        setDisplayMode(routeChoice.selectedIndex);

        if (isRouteMenuAvailable()) {
            game.nameIndex = nameChoice.selectedIndex;
            game.tollMode = tollChoice.selectedIndex;
            game.highwayMode = highwayChoice.selectedIndex;
            game.showRoute = showRouteChoice.selectedIndex == 0;
            game.useCache = useCacheChoice.selectedIndex == 0;
            game.autoReroute = autoRerouteChoice.selectedIndex == 0;
            game.showTraffic = showTrafficChoice.selectedIndex == 0;
            // Non-numeric input is treated as 0 and negative values are clamped to 0. The minutes
            // are multiplied by 60000 as int, so values above about 35791 overflow.
            int timeoutMinutes = 0;
            try {
                timeoutMinutes = Integer.parseInt(timeField.text);
            } catch (NumberFormatException e) {
            }
            if (timeoutMinutes < 0) {
                timeoutMinutes = 0;
            }
            game.timeoutMs = timeoutMinutes * 60000;
        }

        if (!Platform.supportsStepSize()) {
            game.setShowTollsFlag(showTollsChoice.selectedIndex == 0);
            int stepSize = 0;
            try {
                stepSize = Integer.parseInt(stepField.text);
            } catch (NumberFormatException e) {
            }
            if (stepSize < 0) {
                stepSize = 0;
            }
            game.setStepSize(stepSize);
        }

        game.setReroute(rerouteChoice.selectedIndex == 0);

        if (isTimerAvailable()) {
            // On saves voice mode 5 and off saves 0, so reopening the screen shows on for any
            // positive mode.
            int voiceMode = voiceChoice.selectedIndex == 0 ? 5 : 0;
            game.setVoiceMode(voiceMode);
        }
        // The settings are written to the record store in the background, so they hold after a
        // restart.
        game.settingsStore.schedule(new PushScreen(game, storage), 0x3FFFFFFF);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            saveSettings();
            exitScreen();
            return;
        }
        if (command == placeListCommand) {
            navigator.switchTo(35, true);
            return;
        }
        super.commandAction(command, displayable);
    }

    /**
     * pending is cleared before refresh so that work started by refresh can set it. The screen
     * only navigates away if nothing is still pending afterward.
     */
    private void exitScreen() {
        pending = 0;
        refresh();
        if (pending == 0) {
            navigator.switchTo(screenId, false);
        }
    }

    /**
     * Nothing is reapplied when no guidance account exists.
     */
    private void refresh() {
        UserRights account;
        if ((account = game.guidance) == null) {
            return;
        }

        applyRoute();
        applyGuidance();
    }

    /**
     * Work started by refresh that must end before the screen is left; 0 when there is none.
     */
    private int pending;

    /**
     * Built anew each time, so the controls show the current settings.
     */
    public final boolean isAvailable() {
        return true;
    }

    /**
     * The route section (route cost, tolls, highways, ...) is always offered.
     */
    private boolean isRouteMenuAvailable() {
        return true;
    }

    /**
     * The voice section belongs to the account: it is shown when the account has voice rights.
     */
    private boolean isTimerAvailable() {
        return game.guidance != null && game.guidance.voiceSupported;
    }

    /**
     * The stored display mode (0 to 3) as an index of the display mode choice.
     */
    private int getDisplayModeIndex() {
        int mode = game.speedMode;
        return mode >= 0 && mode <= 3 ? mode : 0;
    }

    private void setDisplayMode(int mode) {
        game.speedMode = mode;
    }

    /**
     * The place-list button is offered when there is more than one list to choose from (the
     * favourites and the phone's landmark stores); the lists become the entries of screen 35.
     */
    private boolean hasPlaceLists() {
        game.entries = ImageRef.getAll();
        return ImageRef.isReady();
    }

    /**
     * Title of the place list in use.
     */
    private String getPlaceListTitle() {
        ImageRef list = game.getProfile();
        return list == null ? null : list.title;
    }

    /**
     * The route mode chosen here takes effect for the account (NavigationSettings.applyRoute
     * also saves the settings).
     */
    private void applyRoute() {
        game.applyRoute(game.routeMode);
    }

    /**
     * The account fields typed here go into the account: a changed password as the new password
     * and a changed pin (the number under the voice choice; emptied deletes it). The voice mode
     * is applied again, and changes go to the server with the account's user request (phase 12 on
     * the progress screen 13, which comes back here).
     */
    private void applyGuidance() {
        UserRights account = game.guidance;
        String password = getAccountValue();
        if (password != null && !password.equals(account.password)) {
            account.newPassword = password;
        }
        if (nameField != null) {
            String pin = getTimeValue() == null ? "" : getTimeValue();
            if (!pin.equals(account.accountName == null ? "" : account.accountName)) {
                account.accountName = pin;
                account.pin = pin;
            }
        }
        game.setGuidance(account);
        storage.saveUserRights(account);
        if (account.newPassword != null || account.pin != null) {
            pending = 1;
            game.phase = 12;
            navigator.switchTo(13, true);
        }
    }
}
