/*
 * Sets up the game's shared route view, its map view and its navigation canvas for the current
 * game state, keeps the menu's commands in step with that state, and handles commands and keys.
 * Subclasses decide how commands are added, removed, swapped and refreshed, and how the Zoom group
 * is built. canGoBack, showPan and key -7 rebuild the menu in two steps: setCommands adds the full
 * set, then one set*Commands method removes what the state does not use. saveZoom and the setScale
 * calls share two static scales, scrollSpeed and scrollDistance, and the route mode chooses
 * between them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public abstract class MapScreen2 extends GameState implements CommandListener, KeyFilter {
    /**
     * The game's shared route view. The constructor takes the map view, canvas and menu from it.
     */
    public Bookmarks display;
    private MapView2 zoomState;
    public NavigationScreen canvas;
    public MidpCanvas menu;
    public Command backCommand;
    public Command backAltCommand;
    public Command nextCommand;
    public Command toggleCommand;
    public Command selectCommand;
    public Command searchCommand;
    public Command zoomInCommand;
    public Command fullscreenCommand;
    public Command exitCommand;
    public Command clearCommand;
    public Command zoomCommand;
    public Command zoomInItem;
    public Command zoomOutItem;
    public Command panCommand;
    public Command moveUpCommand;
    public Command moveDownCommand;
    public Command zoomInMenuCommand;
    public Command zoomOutMenuCommand;
    public Command settingsCommand;
    public Command locateCommand;
    public Command zoomMenu;
    /**
     * isAvailable sets this back to true. It is cleared when selectCommand moves the game from
     * state 2 to 6, and while it is false the next isAvailable skips saveZoom, so the scale saved
     * earlier is kept.
     */
    private boolean firstShow = true;
    /**
     * While true, zoomCommand is kept out of the menu and key 9 goes to the superclass. onShutdown
     * recomputes it.
     */
    public boolean zoomVisible = true;

    public MapScreen2() {
        // These commands take their label and settings from Commands constants. commandAction
        // matches each of them by identity.
        this.backCommand = new ActionCommand(Commands.backAction, this);
        this.backAltCommand = new ActionCommand(Commands.backAltAction, this);
        this.selectCommand = new ActionCommand(Commands.cancelCommand, this);
        this.searchCommand = new ActionCommand(Commands.searchAction, this);
        this.fullscreenCommand = new ActionCommand(Commands.fullscreenAction, this);
        this.exitCommand = new ActionCommand(Commands.exitAction, this);
        this.toggleCommand = new ActionCommand(Commands.toggleAction, this);
        this.nextCommand = new ActionCommand(Commands.nextAction, this);
        this.clearCommand = new ActionCommand(Commands.selectCommand, this);
        this.zoomInMenuCommand = new ActionCommand(Commands.zoomInAction, this);
        this.zoomOutMenuCommand = new ActionCommand(Commands.zoomOutAction, this);
        this.zoomInItem = new ActionCommand(Commands.zoomInItemAction, this);
        this.zoomOutItem = new ActionCommand(Commands.zoomOutItemAction, this);
        this.settingsCommand = new ActionCommand(Commands.backCommand, this);
        this.zoomInCommand = new ActionCommand(resources.getString((short)191), 1, 1, this);
        // The key hint matches test, where key 9 locks the display just as zoomIn does when
        // zoomCommand runs.
        String label = new StringBuffer().append(resources.getString((short)696)).append(" (9)").toString();
        this.zoomCommand = new ActionCommand(label, 1, 2, this);
        label = new StringBuffer().append(resources.getString((short)772)).append(" (7)").toString();
        this.panCommand = new ActionCommand(label, 1, 5, this);
        // The star hint matches test, where KEY_STAR runs the same showPan that both of these
        // commands run.
        String moveUpLabel = new StringBuffer().append(resources.getString((short)520)).append(" (*)").toString();
        String moveDownLabel = new StringBuffer().append(resources.getString((short)519)).append(" (*)").toString();
        this.moveUpCommand = new ActionCommand(moveUpLabel, 1, 7, this);
        this.moveDownCommand = new ActionCommand(moveDownLabel, 1, 7, this);
        this.locateCommand = new ActionCommand(resources.getString((short)665), 1, 8, this);
        // Seeds the non-route scale from the game's speed factor, so the first
        // setScale(scrollDistance) has a value before any saveZoom.
        scrollDistance = (float)game.speedFactor;
        this.display = game.routeView;
        this.zoomState = (MapView2)this.display.mapView;
        this.canvas = this.display.navigationScreen;
        this.menu = (MidpCanvas)this.canvas.screenInfo;
        // Makes this screen the KeyFilter of the shared menu canvas. The test method below
        // receives its key codes.
        this.menu.keyFilter = this;
    }

    /**
     * Prepares the shared display for the current game state and always returns true. State 2
     * shows the active route's rectangle, and states 3 to 5 go to showLocate. Every other state
     * shows the active route, if there is one, with a scale and command set that depend on the
     * route mode. Outside states 3 to 5 the paused flag drives the display flag and high contrast;
     * inside them both are cleared.
     */
    public final boolean canGoBack() {
        super.canGoBack();
        this.menu.keyFilter = this;
        this.display.setMode(3);
        this.zoomState.model.setZoomLevel(0);
        if(game.state != 3 && game.state != 4 && game.state != 5) {
            this.display.setFlag(paused);
            this.canvas.highContrast = paused;
        } else {
            this.display.setFlag(false);
            this.canvas.highContrast = false;
        }

        ((MapView2)this.display.mapView).setMapZoom(game.mapZoom);
        // Adds every command without refreshing. The branch below removes what this state does not
        // use, and refreshMenu runs once at the end.
        this.setCommands(false);
        if(game.state == 2) {
            this.showSearchResult();
        } else if(game.state != 3 && game.state != 4 && game.state != 5) {
            // With an active route the display is locked and re-centred on its own centre. It is
            // unlocked again afterwards unless the route mode is 0 or 1, so mode 2, for example,
            // ends unlocked. The centring is skipped when the display model is empty.
            if(game.activeRoute != null) {
                this.display.mapView.setRouteIndex(game.activeRoute.routeIndex);
                this.display.setLocked(true);
                if(!this.display.model.isEmpty()) {
                    this.display.centerOn(this.display.getCenterX(), this.display.getCenterY());
                    if(game.routeMode() != 1 && game.routeMode() != 0) {
                        this.display.setLocked(false);
                    }
                }

                this.display.setActive(true);
            }

            // Route mode 1 restores scrollSpeed and the navigation command set. Any other mode
            // restores scrollDistance, with tracking and the zoom command set. These are the two
            // scales that saveZoom writes.
            if(game.routeMode() == 1) {
                this.display.setScale((double)scrollSpeed);
                this.display.mapView.resetZoom();
                this.canvas.setVisible(true);
                this.setNavCommands(false);
            } else {
                this.display.setScale((double)scrollDistance);
                this.display.mapView.setTracking(true);
                this.setZoomCommands(false);
            }

            screenId = 3;
            this.canvas.setVisible(true);
        } else {
            this.showLocate();
        }

        this.refreshMenu();
        return true;
    }

    /**
     * Undoes what canGoBack and attach set up and always returns false. The scale is saved only
     * while firstShow is true. A pending save in state 6 applies the route and queues state 2, and
     * state 4 drops back to state 3 with display mode 2. The menu is left holding the full,
     * unrefreshed command set.
     */
    public boolean isAvailable() {
        this.display.setActive(false);
        ticker.setTarget(null);
        if(this.firstShow) {
            this.saveZoom();
        }

        if(game.state == 6 && game.pendingSave) {
            game.nextState = 2;
            game.applyRoute(game.routeMode());
        }

        if(game.state == 4) {
            game.state = 3;
            this.display.switchMode(2);
        }

        this.display.resetView();
        this.setCommands(false);
        this.firstShow = true;
        this.display.mapView.setZoomIn(false);
        return false;
    }

    /**
     * Schedules this screen on the shared ticker, whose target isAvailable later clears, and turns
     * on the map view's zoom-in flag that isAvailable turns off.
     */
    public void attach(Display screen) {
        ticker.schedule(this, 20000);
        this.menu.attach(screen);
        this.display.mapView.setZoomIn(true);
    }

    /**
     * zoomVisible becomes true when the display model is empty or the routing status is 2. The
     * menu is touched only when that value changes, so repeated calls with the same result do no
     * menu work.
     */
    public final void onShutdown() {
        boolean visible = this.display.model.isEmpty() || game.routing.getStatus() == 2;
        if(this.zoomVisible ^ visible) {
            this.zoomVisible = visible;
            this.updateZoomMenu();
        }

    }

    public final void updateZoomMenu() {
        if(this.zoomVisible) {
            this.removeCommand(this.zoomCommand);
        } else {
            this.addCommand(this.zoomCommand);
        }

        this.refreshMenu();
    }

    /**
     * Writes the display's scale to scrollSpeed only for route mode 1 in state 6, and otherwise to
     * scrollDistance. For example, mode 1 in state 3 writes scrollDistance.
     */
    public final void saveZoom() {
        if(game.routeMode() == 1 && game.state == 6) {
            scrollSpeed = (float)this.display.getScale();
        } else {
            scrollDistance = (float)this.display.getScale();
        }

    }

    /**
     * Needs game.activeRoute to be set. The scale is saved before the view moves to the route's
     * rectangle.
     */
    private void showSearchResult() {
        this.saveZoom();
        ViewRect rect = game.activeRoute.viewRect;
        ((MapView2)this.display.mapView).setViewRect(rect);
        this.setSearchCommands(false);
    }

    /**
     * Clears route and tracking, then picks the scale. State 4 uses a fixed 4.0 and stays
     * unlocked. Other states use scrollDistance, and state 3 with routing enabled also sets zoom
     * level 1 and locks. The canvas is hidden, and state 5 gets the settings commands while any
     * other state gets the map commands.
     */
    private void showLocate() {
        this.display.mapView.setRouteIndex(null);
        this.display.mapView.setTracking(false);
        if(game.state == 4) {
            this.display.setScale(4.0D);
            this.display.setLocked(false);
        } else {
            this.display.setScale((double)scrollDistance);
            if(game.state == 3 && game.routing.isEnabled()) {
                this.zoomState.model.setZoomLevel(1);
                this.display.setLocked(true);
            } else {
                this.display.setLocked(false);
            }
        }

        this.canvas.setVisible(false);
        if(game.state == 5) {
            this.setSettingsCommands(false);
        } else {
            this.setMapCommands(false);
        }

    }

    /**
     * Saves the scale before switching, then rebuilds the menu. With a selection it tracks at
     * scrollDistance with routeStep 0 and the zoom commands. Without one it resets the zoom and
     * uses scrollSpeed with routeStep 1 and the navigation commands. The display ends locked
     * either way.
     */
    private void showPan() {
        this.saveZoom();
        this.setCommands(false);
        if(this.display.hasSelection()) {
            ((MapView2)this.display.mapView).setTracking(true);
            this.display.setScale((double)scrollDistance);
            this.display.setLocked(true);
            game.routeStep = 0;
            this.setZoomCommands(false);
        } else {
            ((MapView2)this.display.mapView).resetZoom();
            this.display.setScale((double)scrollSpeed);
            this.display.setLocked(true);
            game.routeStep = 1;
            this.setNavCommands(false);
        }

        this.refreshMenu();
    }

    public abstract void addCommand(Command command);

    public abstract void removeCommand(Command command);

    public abstract void refreshMenu();

    public abstract void swapCommands(Command first, Command second);

    /**
     * Adds the full set that the other set*Commands methods trim. The fullscreen command is added
     * only on non-touch devices, matching the same guard on its removal.
     */
    public final void setCommands(boolean refresh) {
        this.addCommand(this.zoomInCommand);
        this.addCommand(this.selectCommand);
        this.addCommand(this.zoomCommand);
        this.addCommand(this.exitCommand);
        this.addCommand(this.clearCommand);
        this.addCommand(this.toggleCommand);
        this.addCommand(this.nextCommand);
        this.addCommand(this.backCommand);
        this.addCommand(this.backAltCommand);
        this.addCommand(this.zoomInItem);
        this.addCommand(this.zoomOutItem);
        if(!Platform.isTouchDevice()) {
            this.addCommand(this.fullscreenCommand);
        }

        this.addCommand(this.panCommand);
        this.addCommand(this.moveUpCommand);
        this.addCommand(this.moveDownCommand);
        this.addCommand(this.zoomMenu);
        this.addCommand(this.searchCommand);
        this.addCommand(this.settingsCommand);
        this.addCommand(this.locateCommand);
        if(refresh) {
            this.refreshMenu();
        }

    }

    /**
     * Shows zoomInCommand, swaps the next/toggle pair and removes moveUpCommand. Unlike
     * setZoomCommands, it always keeps moveDownCommand.
     */
    public final void setNavCommands(boolean refresh) {
        this.menu.showCommand(this.zoomInCommand, true);
        this.removeCommand(this.zoomOutItem);
        this.removeCommand(this.panCommand);
        this.swapCommands(this.nextCommand, this.toggleCommand);
        this.removeCommand(this.moveUpCommand);
        this.setZoomMenu(true);
        if(!Platform.isTouchDevice()) {
            this.removeCommand(this.fullscreenCommand);
        }

        this.removeCommand(this.selectCommand);
        if(refresh) {
            this.refreshMenu();
        }

    }

    public final void setZoomCommands(boolean refresh) {
        this.menu.showCommand(this.zoomInCommand, true);
        this.removeCommand(this.zoomOutItem);
        this.removeCommand(this.panCommand);
        this.swapCommands(this.nextCommand, this.toggleCommand);
        // In list mode 1 moveDownCommand stays; any other mode removes it.
        if(game.listMode != 1) {
            this.removeCommand(this.moveDownCommand);
        }

        this.setZoomMenu(true);
        if(!Platform.isTouchDevice()) {
            this.removeCommand(this.fullscreenCommand);
        }

        this.removeCommand(this.selectCommand);
        if(refresh) {
            this.refreshMenu();
        }

    }

    /**
     * Without a back key, exitCommand is shown and backCommand removed. With one, backAltCommand
     * is shown and backCommand stays.
     */
    public final void setMapCommands(boolean refresh) {
        if(!Platform.hasBackKey()) {
            this.menu.showCommand(this.exitCommand, true);
            this.removeCommand(this.backCommand);
        } else {
            this.menu.showCommand(this.backAltCommand, true);
        }

        if(this.zoomVisible) {
            this.removeCommand(this.zoomCommand);
        }

        this.removeCommand(this.clearCommand);
        this.removeCommand(this.locateCommand);
        this.removeCommand(this.searchCommand);
        this.setZoomMenu(false);
        if(!Platform.isTouchDevice()) {
            this.removeCommand(this.fullscreenCommand);
        }

        this.removeCommand(this.selectCommand);
        if(refresh) {
            this.refreshMenu();
        }

    }

    /**
     * Trims the same way as setMapCommands, except that backAltCommand is shown on any platform
     * and backCommand is kept.
     */
    private void setSearchCommands(boolean refresh) {
        this.menu.showCommand(this.backAltCommand, true);
        if(this.zoomVisible) {
            this.removeCommand(this.zoomCommand);
        }

        this.removeCommand(this.clearCommand);
        this.removeCommand(this.locateCommand);
        this.removeCommand(this.searchCommand);
        this.setZoomMenu(false);
        if(!Platform.isTouchDevice()) {
            this.removeCommand(this.fullscreenCommand);
        }

        this.removeCommand(this.selectCommand);
        if(refresh) {
            this.refreshMenu();
        }

    }

    /**
     * Like setSearchCommands, but shows settingsCommand and removes backCommand.
     */
    private void setSettingsCommands(boolean refresh) {
        this.menu.showCommand(this.settingsCommand, true);
        if(this.zoomVisible) {
            this.removeCommand(this.zoomCommand);
        }

        this.removeCommand(this.clearCommand);
        this.removeCommand(this.backCommand);
        this.removeCommand(this.locateCommand);
        this.removeCommand(this.searchCommand);
        this.setZoomMenu(false);
        if(!Platform.isTouchDevice()) {
            this.removeCommand(this.fullscreenCommand);
        }

        this.removeCommand(this.selectCommand);
        if(refresh) {
            this.refreshMenu();
        }

    }

    public abstract void setZoomMenu(boolean includeItem);

    public void commandAction(Command command, Displayable source) {
        if(command == this.selectCommand) {
            // Leaving state 2 for 6 clears firstShow, so the next isAvailable keeps the scale
            // saved by showSearchResult. leaveMap runs only when the navigator cannot go to 0.
            if(game.state == 2) {
                this.firstShow = false;
                game.state = 6;
            }

            if(!navigator.canGoTo(0)) {
                this.leaveMap();
            }
        } else if(command == this.settingsCommand) {
            // Step index 1 or 2 opens the selected item the same way key -5 does in ZoomScreen.
            // Index 1 also clears game.enabled first.
            if(game.stepIndex == 1) {
                game.enabled = false;
                game.openItem(this.display.selectedItem());
                navigator.switchTo(3, false);
            } else if(game.stepIndex == 2) {
                game.openAltItem(this.display.selectedItem());
                navigator.switchTo(3, false);
            } else {
                this.navigate();
            }
        } else if(command == this.exitCommand) {
            this.dismiss();
        } else if(command == this.zoomCommand) {
            this.zoomIn();
        } else if(command == this.clearCommand) {
            game.showItem(this.display.selectedItem(), true);
            navigator.switchTo(6, true);
        } else if(command == this.toggleCommand || command == this.nextCommand) {
            // Flips the shared paused flag and mirrors it into the display flag and high contrast,
            // as canGoBack does outside states 3 to 5. The next/toggle pair is swapped and the
            // menu refreshed directly.
            paused = !paused;
            this.display.setFlag(paused);
            this.canvas.highContrast = paused;
            this.swapCommands(this.nextCommand, this.toggleCommand);
            this.menu.refresh();
        } else if(command == this.backCommand || command == this.backAltCommand) {
            this.goToMenu();
        } else if(command == this.zoomInItem) {
            game.state = 2;
            navigator.switchTo(2, true);
        } else if(command == this.zoomOutItem) {
            navigator.switchTo(28, true);
        } else if(command == this.zoomInCommand) {
            this.navigate();
        } else if(command == this.fullscreenCommand) {
            this.saveZoom();
            this.toggleFullscreen();
        } else if(command == this.panCommand) {
            this.canvas.handleKeyPress(16384);
        } else if(command == this.zoomInMenuCommand) {
            // With a selection this calls the map view's zoomOut. Otherwise it steps the zoom only
            // while the scale is above 2.0.
            if(this.display.hasSelection()) {
                ((MapView2)this.display.mapView).zoomOut();
            } else if(this.display.getScale() > 2.0D) {
                ((MapView2)this.display.mapView).stepZoom(true);
                this.display.setDetailed(false);
            }
        } else if(command == this.zoomOutMenuCommand) {
            // Mirrors the branch above: zoomIn with a selection, otherwise a zoom step only while
            // the scale is below 23997.0.
            if(this.display.hasSelection()) {
                ((MapView2)this.display.mapView).zoomIn();
            } else if(this.display.getScale() < 23997.0D) {
                ((MapView2)this.display.mapView).stepZoom(false);
                this.display.setDetailed(false);
            }
        } else if(command == this.moveUpCommand || command == this.moveDownCommand) {
            this.showPan();
        } else if(command == this.searchCommand) {
            navigator.switchTo(24, true);
        } else if(command == this.locateCommand) {
            // Builds a saved place from the first two bound values, cast to int, with the same
            // resource string as both texts. It stores the place with the current position before
            // switching to navigator target 8.
            long[] bounds = this.display.getBounds();
            SavedPlace place = new SavedPlace(resources.getString((short)186), resources.getString((short)186), (int)bounds[0], (int)bounds[1], (short)-1);
            game.savedPlace = place;
            game.savedPosition = this.display.getPosition();
            game.mapFlag = false;
            navigator.switchTo(8, true);
        }

    }

    /**
     * Returns true for each key it claims, even when the game state makes it do nothing, and
     * passes other keys to the superclass. Key -7 in state 6 with route mode 0 rebuilds the zoom
     * command set and refreshes the menu.
     */
    public boolean test(int keyCode, int gameAction) {
        if(keyCode == -7) {
            if(game.state == 6 && game.routeMode() == 0) {
                this.setCommands(false);
                this.setZoomCommands(true);
            }

            return true;
        } else if(keyCode == Canvas.KEY_STAR) {
            if(game.state == 6 && game.listMode != 1) {
                this.showPan();
            }

            return true;
        } else if(game.activeRoute != null && keyCode == Canvas.KEY_POUND) {
            if(game.state == 6) {
                ticker.setTarget(null);
                toggleMode();
            }

            return true;
        } else if(!this.zoomVisible && keyCode == Canvas.KEY_NUM9) {
            this.display.setLocked(true);
            return true;
        } else {
            return super.test(keyCode, gameAction);
        }
    }

    public final void zoomIn() {
        this.display.setLocked(true);
    }
}
