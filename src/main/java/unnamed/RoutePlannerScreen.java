/*
 * Builds one form whose contents switch between a main menu and an options submenu. The main menu
 * holds a two-entry route-type list, origin and destination buttons, a disabled group of two info
 * rows, and a tab group of map, guide and summary buttons; the info group is dropped whenever the
 * form is taller than the viewport. Selections run from commandAction through handleSelection,
 * which opens views, switches navigator screens or builds the submenu, while showMenu restores the
 * main layout. inSubmenu records which layout is showing and decides what Back does and which
 * commands updateMenu adds.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

// Route planner screen: route type, origin, destination, route summary and result views
public final class RoutePlannerScreen extends BaseMenuScreen implements Overlay, FormListener, EventContext {

    private boolean imagesLoaded;
    private Form menuForm;
    private ListEntry2 routeStartField;
    private ListEntry2 routeEndField;
    private SelectableList routeOptions;
    private ActionButton originItem;
    private ActionButton destinationItem;
    private ActionButton startSummaryItem;
    private ActionButton startDetailItem;
    private ImageWidget mapItem;
    private ImageWidget guideItem;
    private ImageWidget summaryItem;
    private ActionButton autoRouteItem;
    /**
     * Decides whether buildSubmenu adds the auto-route entry; the destination button clears it and
     * the options task sets it.
     */
    private boolean showAutoRoute = true;
    private ActionButton optionOneItem;
    private ActionButton optionTwoItem;
    private ActionButton optionThreeItem;
    private boolean inSubmenu;
    private boolean visibleState;
    /**
     * detailFormatId and summaryFormatId hold the ids last written into the info rows, so
     * onShutdown only reformats text when FormatIds reports a different id; both start at zero.
     */
    private int detailFormatId;
    private int summaryFormatId;
    /**
     * Set by requestClose and read by isAvailable to decide whether the screen may close.
     */
    private boolean exitRequested;
    private TabGroup startGroup;
    private TabGroup resultGroup;

    public RoutePlannerScreen() {
        KeyMapper.getInstance().register(this, false);

        menuForm = new Form(new ItemList(resources.get((short) 219)), Anchor.FORM);
        menuForm.setListener(this);

        // The two route-type entries have ids 1 and 0; setDisplayMode chooses between them by
        // these ids.
        routeStartField = new ListEntry2(1, resources.get((short) 686), false);
        routeEndField = new ListEntry2(0, resources.get((short) 687), false);

        // route type selection
        routeOptions = new SelectableList(null, resources.get((short) 701));
        routeOptions.add(routeStartField);
        routeOptions.add(routeEndField);
        menuForm.add(routeOptions);
        setDisplayMode(game.lastMode);

        originItem = new ActionButton(
                selectCommand, ImageLoader.load("/origin.png"),
                resources.get((short) 670),
                resources.get((short) 61), Anchor.ENTRY);
        menuForm.add(originItem);

        destinationItem = new ActionButton(
                selectCommand, ImageLoader.load("/destination.png"),
                resources.get((short) 671),
                resources.get((short) 61), Anchor.ENTRY);
        menuForm.add(destinationItem);

        // route summary labels
        startGroup = new TabGroup();
        ((Widget) startGroup).disabled = true;
        menuForm.add(startGroup);

        startSummaryItem = new ActionButton(
                null,
                null,
                resources.get((short) 62), " ", Anchor.INFO);
        startGroup.addChild(startSummaryItem);

        startDetailItem = new ActionButton(
                null,
                null,
                resources.get((short) 63), " ", Anchor.INFO);
        startGroup.addChild(startDetailItem);

        // add the results as tabs
        resultGroup = new TabGroup();
        menuForm.add(resultGroup);

        Image mapIcon = ImageLoader.load("/map.png");
        resources.get((short) 210);
        // The icons loaded here show until loadImages sets sprite images on the tabs during the
        // first attach.
        mapItem = createMapItem(mapIcon);

        Image guideIcon = ImageLoader.load("/guideview.png");
        resources.get((short) 213);
        guideItem = createMapItem(guideIcon);

        Image summaryIcon = ImageLoader.load("/routesummary.png");
        resources.get((short) 473);
        summaryItem = createMapItem(summaryIcon);

        resultGroup.addChild(mapItem);
        resultGroup.addChild(guideItem);
        resultGroup.addChild(summaryItem);

        // If the full menu is taller than the viewport, the info group is left out; showMenu
        // repeats this check whenever it rebuilds the layout.
        int contentHeight = menuForm.getContentHeight();
        int visibleHeight = Form.getViewportHeight();
        if (contentHeight > visibleHeight) {
            menuForm.remove(startGroup);
        }
        menuForm.addCommand(backCommand);
        // Sets the starting command set through updateMenu.
        syncVisibility();
    }

    private void loadImages() {
        // The flag is set before any loading, so every attach after the first one skips this work.
        if (imagesLoaded) {
            return;
        }
        imagesLoaded = true;

        // Each tab gets a secondary and a primary sprite image, then the form is repainted so the
        // new images appear.
        SpriteImageCache.setSecondaryImage(mapItem, "/map.png");
        SpriteImageCache.setPrimaryImage(mapItem, "/routeplannermap_on.png");

        SpriteImageCache.setSecondaryImage(guideItem, "/guideview.png");
        SpriteImageCache.setPrimaryImage(guideItem, "/guideview_on.png");

        SpriteImageCache.setSecondaryImage(summaryItem, "/routesummary.png");
        SpriteImageCache.setPrimaryImage(summaryItem, "/routesummary_on.png");

        menuForm.repaint();
    }

    private ImageWidget createMapItem(Image image) {
        return new ImageWidget(selectCommand, image, Anchor.TAB);
    }

    // Called when the screen is shown - updates commands and labels, loads the tab images
    public final void attach(Display display) {
        // When canShow() is false nothing is updated or shown.
        if (!canShow()) {
            return;
        }

        menuForm.setFocus(2);

        updateMenu();
        PositionSource route = game.activeRoute;
        // With no route the info rows are blanked, because onShutdown only writes them while a
        // route exists.
        if (route == null) {
            startSummaryItem.setValue(null);
            startDetailItem.setValue(null);
        }
        onShutdown();

        // Register this screen while a route is active
        if (route != null) {
            // The ticker only reports to this screen while a route is active; isAvailable clears
            // the listener again.
            ticker.setListener(this);
        }

        menuForm.setHeader(paused, getStyle());
        menuForm.show(display);
        // Tab images are loaded after the form is shown, and only on the first attach.
        loadImages();
    }

    public final void commandAction(Command command, Displayable displayable) {
        Widget item;

        if (command == backCommand) {
            // Back inside the submenu returns to the main menu and stops here, so the base class
            // never sees that command.
            if (inSubmenu) {
                showMenu(false);
                return;
            }
            // Back from the main menu resets the step index and then falls through to the base
            // class handling.
            game.stepIndex = 0;
        } else if (command == selectCommand) {
            item = menuForm.getItem(
                    menuForm.getSelectedIndex());

            // Descend through nested tab groups to the selected item
            while (item instanceof TabGroup) {
                TabGroup group = (TabGroup) item;
                item = group.getChild(group.selectedIndex);
            }

            handleSelection(item);
        }
        super.commandAction(command, displayable);
        return;
    }

    private void handleSelection(Widget item) {
        if (item == originItem) {
            selectOrigin();
        } else if (item == destinationItem) {
            // The destination path builds the submenu without the auto-route entry and sets step
            // 2; the options task includes that entry and sets step 1.
            showAutoRoute = false;
            buildSubmenu();
            game.stepIndex = 2;
        } else if (item == mapItem) {
            openView(2);
        } else if (item == guideItem) {
            openView(20);
        } else if (item == summaryItem) {
            openView(28);
        } else if (item == optionOneItem) {
            navigator.switchTo(30, true);
        } else if (item == optionTwoItem) {
            navigator.switchTo(8, true);
        } else if (item == optionThreeItem) {
            // The state is set before switching screens.
            game.state = 5;
            navigator.switchTo(2, true);
        } else if (item == autoRouteItem) {
            // The auto-route entry enables the settings, selects mode 1 and returns to the main
            // menu with clearAutoroute true.
            game.enabled = true;
            game.setMode(1);
            showMenu(true);
        }
    }

    private void showMenu(boolean clearAutoroute) {
        inSubmenu = false;

        // removeAll drops the submenu buttons; the main items are re-added in their fixed order.
        menuForm.removeAll();
        menuForm.add(routeOptions);
        menuForm.add(originItem);
        menuForm.add(destinationItem);
        menuForm.add(startGroup);
        menuForm.add(resultGroup);

        int contentHeight = menuForm.getContentHeight();
        int visibleHeight = Form.getViewportHeight();
        if (contentHeight > visibleHeight) {
            menuForm.remove(startGroup);
        }

        // With clearAutoroute true and canShow() false, the items are rebuilt but focus and
        // commands are left untouched.
        if (clearAutoroute && !canShow()) {
            return;
        }

        menuForm.setFocus(2);
        // updateMenu removes exitCommand and adds it again last, which places it after the other
        // commands.
        menuForm.addCommand(exitCommand);
        updateMenu();
    }

    private void buildSubmenu() {
        menuForm.removeAll();

        // New buttons are made on every call, and handleSelection matches them by identity against
        // these fields, so buttons from an earlier build no longer match anything.
        optionTwoItem = new ActionButton(
                selectCommand, null, null,
                resources.get((short) 458),
                Anchor.OPTION);

        optionOneItem = new ActionButton(
                selectCommand, null, null,
                resources.get((short) 64),
                Anchor.OPTION);

        optionThreeItem = new ActionButton(
                selectCommand, null, null,
                resources.get((short) 65),
                Anchor.OPTION);

        if (showAutoRoute) {
            autoRouteItem = new ActionButton(
                    selectCommand, null, null,
                    resources.get((short) 677),
                    Anchor.OPTION);
            // When present, the auto-route entry comes first, ahead of the other three options.
            menuForm.add(autoRouteItem);
        }

        menuForm.add(optionTwoItem);
        menuForm.add(optionOneItem);
        menuForm.add(optionThreeItem);

        // The exit and on/off commands are removed here, and rebuildMenu strips the route
        // commands; updateMenu then adds back only the on/off pair and exit, because inSubmenu is
        // already true when it runs.
        menuForm.removeCommand(exitCommand);
        menuForm.removeCommand(onCommand);
        menuForm.removeCommand(offCommand);

        rebuildMenu();
        inSubmenu = true;
        updateMenu();
    }

    // Refresh the navigation summary labels if the data has changed
    public final void onShutdown() {
        PositionSource route = game.activeRoute;
        TextFormatter formatter = TextFormatter.getInstance();

        // Nothing is refreshed without a route, not even the repaint.
        if (route != null) {
            // Check if route details changed
            if (detailFormatId != FormatIds.detailId) {
                // textBuffer is shared, so it is cleared before each formatting pass.
                textBuffer.setLength(0);
                formatter.formatDetail(FormatIds.detailId, textBuffer);
                startDetailItem.setValue(textBuffer.toString());
                detailFormatId = FormatIds.detailId;
            }

            // Check if route summary changed
            if (summaryFormatId != FormatIds.summaryId) {
                textBuffer.setLength(0);
                TextFormatter.formatSummary(FormatIds.summaryId, textBuffer);
                startSummaryItem.setValue(textBuffer.toString());
                summaryFormatId = FormatIds.summaryId;
            }

            // Repaints on every call while a route exists, even when neither id has changed.
            menuForm.repaint();
        }
    }

    public final Form getForm() {
        return menuForm;
    }

    public final ItemStyle getStyle() {
        return Anchor.TITLE;
    }

    public final void requestClose() {
        exitRequested = true;
        super.requestClose();
    }

    public final boolean isAvailable() {
        // The ticker listener is cleared every time the screen is asked whether it can close.
        ticker.setListener(null);

        boolean closing = exitRequested;
        // Pending sprite image work blocks closing even after requestClose.
        if (SpriteImageCache.hasPendingWork()) {
            closing = false;
        }

        // When the screen stays open while the submenu is showing, the main menu is restored.
        if (!closing && inSubmenu) {
            showMenu(false);
        }
        return closing;
    }

    public final void updateMenu() {
        // Every optional command is removed first, so repeated calls never add duplicates, and the
        // order of the additions below sets the menu order.
        menuForm.removeCommand(exitCommand);
        menuForm.removeCommand(optionalCommand);
        menuForm.removeCommand(routeCommand);
        menuForm.removeCommand(startCommand);
        menuForm.removeCommand(stopCommand);

        // The submenu branch returns without refreshCommands or repaint.
        if (inSubmenu) {
            Commands.addCommandPair(menuForm, onCommand, offCommand);
            menuForm.addCommand(exitCommand);
            return;
        }

        if (isOptionalCommandShown()) {
            menuForm.addCommand(optionalCommand);
        }

        // Route command only with an active route
        if (game.activeRoute != null) {
            menuForm.addCommand(routeCommand);
        }

        Commands.addCommandPair(menuForm, onCommand, offCommand);

        if (game.activeRoute != null) {
            // Only one of start and stop is offered, depending on whether guidance is already
            // running.
            if (guidance.isRunning()) {
                menuForm.addCommand(stopCommand);
            } else {
                menuForm.addCommand(startCommand);
            }
        }

        menuForm.addCommand(exitCommand);
        menuForm.refreshCommands();
        menuForm.repaint();
    }

    private void rebuildMenu() {
        // Only the route-related commands are stripped; exit and the on/off pair are left in
        // place.
        menuForm.removeCommand(startCommand);
        menuForm.removeCommand(stopCommand);
        menuForm.removeCommand(routeCommand);
        menuForm.removeCommand(optionalCommand);
        menuForm.refreshCommands();
    }

    public final void setTitle(String text) {
        // Incoming title text becomes the value shown on the origin button, and setSubtitle does
        // the same for the destination button.
        originItem.setValue(text);
    }

    public final void setSubtitle(String text) {
        destinationItem.setValue(text);
    }

    public final void toggleHighlight() {
        ViewController.toggleSkin(this);
    }

    public final void setDisplayMode(int index) {
        // Mode 1 selects the entry with id 0, and any other value selects the entry with id 1.
        if (index == 1) {
            routeOptions.selectById(0);
            return;
        }
        routeOptions.selectById(1);
    }

    public final void onItemChanged(Widget widget) {
        // Only changes to the route-type list have any effect here.
        if (widget == routeOptions) {
            toggleOption();
        }
    }

    public final void syncVisibility() {
        // After these branches visibleState equals paused; updateMenu runs either way.
        if (paused && !visibleState) {
            visibleState = true;
        } else if (!paused && visibleState) {
            visibleState = false;
        }
        updateMenu();
    }

    public final void reset() {
        super.reset();
        // Clears both info rows and the route commands on top of the base reset.
        startSummaryItem.setValue(null);
        startDetailItem.setValue(null);
        rebuildMenu();
    }

    public final void onSizeChanged(int index, int flags) {
        // Any size change rebuilds the main menu and re-checks whether the info group fits, which
        // also leaves the submenu.
        showMenu(false);
    }

    public final ItemListener createTask() {
        // Listener built around the guidance object; after the base action it goes back to mode 1
        // and step 0 and shows the main menu.
        return new NavigationAction(guidance) {

            // Switch to mode 1, reset the step index and show the main menu
            public final void onAction() {
                super.onAction();
                getMainState().setMode(1);
                getMainState().stepIndex = 0;
                RoutePlannerScreen.showMenu(outer, true);
            }

            // Holds the enclosing screen, set in the instance initializer, for the static helpers
            // below.
            private final RoutePlannerScreen outer;

            {
                outer = RoutePlannerScreen.this;
            }
        };
    }

    /**
     * Listener that opens the submenu with the auto-route entry and sets step 1.
     */
    public final ItemListener getOptionsTask() {
        return new ItemListener() {

            // Show the submenu including the auto-route entry
            public final void onAction() {
                RoutePlannerScreen.setShowAutoRoute(outer, true);
                RoutePlannerScreen.buildSubmenu(outer);
                getMainState().stepIndex = 1;
            }
            private final RoutePlannerScreen outer;

            {
                outer = RoutePlannerScreen.this;
            }
        };
    }

    public static NavigationSettings getMainState() {
        return game;
    }

    /**
     * These static helpers give the inner listeners access to the private showMenu, showAutoRoute
     * and buildSubmenu members.
     */
    public static void showMenu(RoutePlannerScreen screen, boolean clearAutoroute) {
        screen.showMenu(clearAutoroute);
    }

    public static boolean setShowAutoRoute(RoutePlannerScreen screen, boolean flag) {
        screen.showAutoRoute = flag;
        return flag;
    }

    public static void buildSubmenu(RoutePlannerScreen screen) {
        screen.buildSubmenu();
    }
}
