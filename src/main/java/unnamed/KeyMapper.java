package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of the canvas UI and, in its static part, the manager of that UI. A screen keeps its
 * commands and a header and is painted on the one shared master canvas (getInstance), which sends
 * it keys and pointer events and shows its commands in the menu bar. The static part maps key
 * codes to game actions, knows the display, the registered host and log, the active screen and the
 * view shown over it, and the way back to the canvas after a text box.
 */
public abstract class KeyMapper implements CommandHandler {

    private static Master canvas;

    private static AppHost host;

    private static Log log;

    private static ViewController controller;

    /**
     * Brings the canvas back after a native screen such as a text box, and lets the controller
     * redraw what it shows.
     */
    private static final PanelHost NAVIGATOR = new PanelHost() {
        // The canvas is made current before the controller and the canvas redraw, so the repaint
        // reaches the shown canvas.
        public final void show(Display display) {
            display.setCurrent(getInstance());
            if (controller != null) {
                controller.refreshCurrent();
            }
            getInstance().refreshAll();
        }
    };

    /** Commands of this screen, in the order they were added. */
    public Vector commands = new Vector();

    /** The command the select key runs; null for none. */
    public Command defaultCommand;

    /** Drawn above the screen; the scene starts below it. */
    public Widget header;

    public KeyMapper() {
    }

    // ---- the screen ----

    public abstract void paint(Graphics g);

    /**
     * Makes this the current screen of the master canvas and shows the canvas. The display is
     * always asked: setCurrent is queued, so getCurrent may still name the canvas while a dialog
     * form is on its way.
     */
    public void attach(Display display) {
        // With a null display the screen still becomes the canvas's current screen; only the
        // display switch is skipped.
        Master master = getInstance();
        master.setCurrentCanvas(this);
        if (display != null) {
            display.setCurrent(master);
        }
    }

    public final boolean isShown() {
        // Never creates the canvas, so this can be asked before any screen is shown.
        return canvas != null && canvas.currentScreen == this;
    }

    /** Shows the changed commands and paints again, when this screen is shown. */
    public void refresh() {
        if (isShown()) {
            canvas.refreshAll();
        }
    }

    public void invalidate() {
        if (isShown()) {
            canvas.repaint();
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void resize(int width, int height) {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyRepeated(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void addCommand(Command command) {
        // Null and duplicate commands are ignored, but the refresh runs either way.
        if (command != null && !this.commands.contains(command)) {
            this.commands.addElement(command);
        }
        refresh();
    }

    /** With primary set the command also becomes the default command. */
    public void addCommand(Command command, boolean primary) {
        // The default is set before the add, so the refresh it triggers already shows the new
        // default.
        if (primary) {
            this.defaultCommand = command;
        }
        addCommand(command);
    }

    public void removeCommand(Command command) {
        this.commands.removeElement(command);
        // Removing the default command also clears it, so the select key cannot run a command that
        // is no longer listed.
        if (this.defaultCommand == command) {
            this.defaultCommand = null;
        }
        refresh();
    }

    public void showCommand(Command command, boolean visible) {
        if (visible) {
            addCommand(command);
        } else {
            removeCommand(command);
        }
    }

    public void clearCommands() {
        this.commands.removeAllElements();
        this.defaultCommand = null;
        refresh();
    }

    // ---- the manager ----

    /** The master canvas, made on first use. */
    public static synchronized Master getInstance() {
        // Synchronized, so two threads on first use cannot make two canvases.
        if (canvas == null) {
            canvas = new Master();
        }
        return canvas;
    }

    /**
     * Wires in the host (soft-key labels and theme of the menu bar and widgets) or the log.
     */
    public static void register(Object object) {
        if (object instanceof AppHost) {
            // A canvas made later picks the host up in its constructor. An existing one is told
            // here.
            host = (AppHost) object;
            Widget.setHost(host);
            if (canvas != null) {
                canvas.setRootListener(host);
            }
        } else if (object instanceof Log) {
            log = (Log) object;
        }
    }

    public static Display getDisplay() {
        return Anchor.display;
    }

    public static PanelHost getNavigator() {
        return NAVIGATOR;
    }

    public static void setController(ViewController viewController) {
        controller = viewController;
    }

    /** The screen the master canvas shows, or null. */
    public static KeyMapper getActive() {
        return canvas != null ? canvas.currentScreen : null;
    }

    /** Shows the view over the active screen until it is replaced or cleared. */
    public static void setActive(DisplayableView view) {
        // This makes the canvas if needed; clearActive never does.
        getInstance().setSceneTimed(view, 0);
    }

    public static void clearActive() {
        if (canvas != null) {
            canvas.setSceneTimed(null, 0);
        }
    }

    public static DisplayableView getCurrentView() {
        return canvas != null ? canvas.currentScene : null;
    }

    /**
     * The game action (Canvas.UP, FIRE ...) of a key code; 0 for a key without one, such as the
     * soft keys.
     */
    public static int map(int keyCode) {
        try {
            // An invalid key code makes getGameAction throw, and that is reported as 0.
            return getInstance().getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** The key code of a game action, so a tap can be handled as that key. */
    public static int keyCodeFor(int gameAction) {
        try {
            return getInstance().getKeyCode(gameAction);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    static void log(String message) {
        if (log != null) {
            log.log(message);
        }
    }

    /**
     * The one full-screen canvas: it paints the active screen below its header, the menu bar
     * below the screen, and hands overlays the size of the screen area.
     */
    public static final class Master extends MasterCanvasAbstract {

        /** True in landscape. */
        public boolean rotated;

        Master() {
            // Only the start value; sizeChanged keeps it current.
            this.rotated = !this.portrait;
            setRootScreen(new MenuBar(this, CommandDispatcher.getInstance()));
            setRootListener(host != null ? host : GraphicsUtils.getInstance());
        }

        /** Height of the screen area: the canvas less the menu bar. */
        public int getScreenHeight() {
            int height = super.getHeight();
            // The menu bar height is taken off only when the root screen is a MenuBar.
            if (this.rootScreen instanceof MenuBar) {
                height -= ((MenuBar) this.rootScreen).getBarHeight();
            }
            return height;
        }

        public void sizeChanged(int w, int h) {
            this.rotated = w > h;
            // The helper gets the height of the screen area, not of the whole canvas, and gets it
            // before the base class handles the change.
            GraphicsUtils.getInstance().setSize(w, getScreenHeight());
            super.sizeChanged(w, h);
        }

        /** Rows below the screen area taken by the header of the active screen. */
        public final int getExtraHeight() {
            return getSceneOffset();
        }

        /**
         * True on a device with a full keyboard; only Nokia reports the keyboard type.
         */
        public final boolean hasKeyboard() {
            String type = System.getProperty("com.nokia.keyboard.type");
            // A missing property (any other maker), "None" or "PhoneKeypad" all count as no full
            // keyboard.
            return type != null && !"None".equals(type) && !"PhoneKeypad".equals(type);
        }

        /** A touch device without a keyboard is taken to have no navigation keys. */
        public final boolean hasNavigationKeys() {
            // A device without a pointer always counts as having navigation keys.
            return !hasPointerEvents() || hasKeyboard();
        }

        /** Adds an overlay that is told of every size change. */
        public final void register(Overlay overlay, boolean sizeNow) {
            addOverlay(overlay, sizeNow);
        }

        public void paint(Graphics g) {
            int width = super.getWidth();
            g.setClip(0, 0, width, super.getHeight());
            // The whole canvas is cleared first, so a screen that paints less leaves no stale
            // pixels.
            g.setColor(0);
            g.fillRect(0, 0, width, super.getHeight());
            KeyMapper screen = this.currentScreen;
            if (screen != null) {
                int offset = getSceneOffset();
                try {
                    if (screen.header != null) {
                        screen.header.paint(g, width, false);
                    }
                    g.translate(0, offset);
                    // The screen draws from its own origin below the header and is clipped above
                    // the menu bar.
                    g.setClip(0, 0, width, getScreenHeight() - offset);
                    screen.paint(g);
                } catch (RuntimeException e) {
                    log("KeyMapper.paint() " + e);
                } finally {
                    // Translating by minus the current translation returns to the origin whatever
                    // the screen left, and the full clip lets the menu bar paint.
                    g.translate(0, -g.getTranslateY());
                    g.setClip(0, 0, width, super.getHeight());
                }
            }
            if (this.rootScreen != null) {
                this.rootScreen.paintMenu(g);
            }
        }

        public Graphics getBufferGraphics() {
            return getGraphics();
        }
    }
}
