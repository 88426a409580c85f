/*
 * Full-screen GameCanvas that sits at the root of the UI. It holds the current screen (a
 * KeyMapper) that gets lifecycle calls and input, an optional timed scene, a root menu (MenuView2)
 * painted over the buffer on every flush, and overlays told about size changes. Each input event
 * asks the root menu and the InputManager's active Layer, and passes it to the current screen only
 * if neither consumed it. Pointer coordinates are shifted by the header's scene offset, and only
 * for the screen and the drag handler. The root menu's commands come from an active
 * CommandScreen10 layer if there is one, otherwise from the current screen. Subclasses supply
 * paint, the screen height and the back-buffer Graphics.
 */
package unnamed;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class MasterCanvasAbstract extends GameCanvas
{
  /**
   * Every entry gets onSizeChanged from sizeChanged; setRootScreen adds the root menu here too.
   */
  private Vector overlays; 
  public KeyMapper currentScreen;
  public boolean portrait;
  public DisplayableView currentScene;
  public InputManager inputHandler;
  public MenuView2 rootScreen;
  private TimerTask timerTask;

  public MasterCanvasAbstract()
  {
    super(false);
    
    this.overlays = new Vector();

    this.setFullScreenMode(true);

    int w = super.getWidth();
    int h = super.getHeight();

    // A square screen counts as portrait because the test uses >=.
    this.portrait = (h >= w);

    this.setRootListener(GraphicsUtils.getInstance());
  }

  public final void setRootListener(AppHost listener)
  {
    final MenuView2 comp = this.rootScreen;
    // Only a MenuBar root gets the theme; a null root or any other type is left alone.
    if ((comp instanceof MenuBar)) ((MenuBar)comp).setTheme(listener);
  }

   public final void setRootScreen(MenuView2 rootScreen)
   {
    this.rootScreen = rootScreen;
    // As an overlay, the root menu is sized right away and again on every later size change.
    addOverlay(this.rootScreen);
  }

   // Shows the scene and, with a positive timeout, clears it again after that many milliseconds.
   public final void setSceneTimed(DisplayableView scene, int timeoutMs)
   {
    // Passing the scene already shown does nothing, and any running timer keeps running.
    if (this.currentScene != scene) {
        // Cancels the pending timeout before switching, so an earlier timer cannot clear the new
        // scene.
        if (this.timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        setScene(scene);

        // A null scene or a timeout of zero or less stays until it is replaced.
        if ((timeoutMs > 0) && (scene != null)) {
        this.timerTask = new TimerTask() {
                public final void run() {
                    // Runs on the timer thread and goes through the static accessors. It clears
                    // the scene and forgets the task only if a scene is still showing.
                    DisplayableView currentScene = getScene(MasterCanvasAbstract.this);
                    if (currentScene != null) {
                        setSceneOf(MasterCanvasAbstract.this, null, 0);
                        setTimerTask(MasterCanvasAbstract.this, null);
                    }
                }
             };
             GraphicsUtils.scheduleOnce(this.timerTask, timeoutMs);
        }
     }
  }

   private void setScene(DisplayableView scene) 
{
    this.currentScene = scene;
    repaint();
  }

   /**
    * Always 0, so pointer x values reach the current screen unchanged.
    */
   public static int getBaseX() 
{
    return 0;
  }

  public final int getSceneOffset() {
    // Without a screen or header, the offset is 0.
    if ((this.currentScreen == null) || (this.currentScreen.header == null)) return 0;
    return this.currentScreen.header.getOffset();
  }

   /**
    * Hides the old screen before switching, and then calls onShow on the new one, so canvas must
    * not be null. Errors are logged and swallowed, so a failure part way can leave currentScreen
    * switched without onShow having run.
    */
   public final synchronized void setCurrentCanvas(KeyMapper canvas) {
        try {
            if (this.currentScreen != null) {
                this.currentScreen.onHide();
            }

            this.currentScreen = canvas;
            int h = getScreenHeight();
            GraphicsUtils gu = GraphicsUtils.getInstance();

            // Resizes only when the screen height differs from the height GraphicsUtils last
            // recorded.
            if (h != gu.height) {
                refreshSize();
            }

            refreshCommands();
            this.currentScreen.onShow();
            repaint();
        } catch (Throwable t) {
            System.out.println("MasterCanvasAbstract.setCurrentCanvas() Error! " + t);
            t.printStackTrace();
        }
  }

  public final synchronized void refreshCommands() {
    Vector commands = null;
    Command secondaryCommand = null;

    if (this.currentScreen != null) {
        commands = this.currentScreen.commands;
        secondaryCommand = this.currentScreen.defaultCommand;
    }

    // Only an active CommandScreen10 layer overrides the screen's commands; other layer types
    // leave them as they are.
    if (this.inputHandler != null) {
        Layer layer = this.inputHandler.getActiveLayer();
        if ((layer != null) && ((layer instanceof CommandScreen10))) {
            CommandScreen10 screen = (CommandScreen10)layer;

            commands = screen.commands;
            secondaryCommand = screen.defaultCommand;
        }
    }

    if (this.rootScreen != null)
    {
        // commands and the default may both be null when nothing supplies them.
        this.rootScreen.setItems(commands, secondaryCommand, true);
    }
  }

  public void sizeChanged(int w, int h)
  {
    try {
        Graphics g = getBufferGraphics();

        // Resets the clip to the new full size before anything is resized or repainted.
        if (g != null) g.setClip(0, 0, w, h);

        this.portrait = (h >= w);
        // Overlays and the screen get getWidth but the subclass's getScreenHeight, which may be
        // less than the canvas height.
        int displayWidth = getWidth();
        int displayHeight = getScreenHeight();

        if (this.overlays != null) {
            for (int i = 0; i < this.overlays.size(); i++) {
                Overlay overlay = (Overlay)this.overlays.elementAt(i);
                if (overlay != null) {

                    overlay.onSizeChanged(displayWidth, displayHeight);
                }
            }
        }
        if (this.currentScreen != null) this.currentScreen.resize(displayWidth, displayHeight);
        repaint();
        } catch (Throwable t) {
            System.out.println("MasterCanvasAbstract.sizeChanged() Error! " + t);
            t.printStackTrace();
        }
  }

  public final void refreshSize() {
    int w = super.getWidth();
    int h = super.getHeight();
    sizeChanged(w, h);
  }

  public void showNotify() {
  try {
        // If no screen is set, the resulting exception is caught and logged.
        this.currentScreen.onShow();
    } catch (Throwable t) {
        System.out.println("MasterCanvasAbstract.showNotify() Error! " + t);
        t.printStackTrace();
    }
  }

   public void hideNotify()
   {
    try {
        this.currentScreen.onHide();
    } catch (Throwable t) {
        System.out.println("MasterCanvasAbstract.hideNotify() Error! " + t);
        t.printStackTrace();
    }
  }

  public void pointerPressed(int x, int y)
  {
    // Whenever a layer is active, its answer replaces the root menu's. The screen gets the press
    // only if the final answer is false; for example, y 100 with a header offset of 20 reaches it
    // as 80.
    boolean consumed = this.rootScreen.hitTest(x, y);

    if (this.inputHandler != null) {
        Layer layer = this.inputHandler.getActiveLayer();
        if (layer != null) {
            consumed = layer.onPointerDown(x, y);
        }
    }
    if (!consumed) {
        this.currentScreen.onPointerPressed(x - getBaseX(), y - getSceneOffset());
    }
  }

     public void pointerDragged(int x, int y)
     {
    // Here the layer gets coordinates already shifted by the base x and scene offset, unlike in
    // press and release.
    boolean consumed = this.rootScreen.handleDrag(x, y);

    if (this.inputHandler != null) {
        Layer layer = this.inputHandler.getActiveLayer();
        if (layer != null) {
            consumed = layer.onPointerUp(x - getBaseX(), y - getSceneOffset());
        }
    }
    if (!consumed) {
        this.currentScreen.onPointerDragged(x - getBaseX(), y - getSceneOffset());
    }
  }

  public void pointerReleased(int x, int y)
  {
    // For a release, the root menu's handlePress decides first, then the layer's onPointerDrag
    // with unshifted coordinates replaces that answer.
    boolean consumed = this.rootScreen.handlePress(x, y);

    if (this.inputHandler != null) {
        Layer layer = this.inputHandler.getActiveLayer();
        if (layer != null) {
            consumed = layer.onPointerDrag(x, y);
        }
    }
    if (!consumed) this.currentScreen.onPointerReleased(x - getBaseX(), y - getSceneOffset());
  }

  public void keyPressed(int keyCode) {
    try {
        // Key press is the only key event where the layer is skipped once the root menu consumed
        // the key; in repeat and release, the layer's answer overrides the root's.
        boolean consumed = this.rootScreen.isEnabledAt(keyCode);
        if ((!consumed) && (this.inputHandler != null)) {
            Layer layer = this.inputHandler.getActiveLayer();
            if (layer != null) {
                consumed = layer.onKeyDown(keyCode);
            }
        }
        if (!consumed) this.currentScreen.onKeyPressed(keyCode);
    } catch (Throwable t) {
            System.out.println("MasterCanvasAbstract.keyPressed() Error! " + t);
            t.printStackTrace();
    }
  }

  public void keyRepeated(int keyCode) {
    try {
        boolean consumed = this.rootScreen.isVisibleAt(keyCode);

        if (this.inputHandler != null) {
            Layer layer = this.inputHandler.getActiveLayer();
            if (layer != null) {
                consumed = layer.onKeyUp(keyCode);
            }
        }
        if (!consumed) this.currentScreen.onKeyRepeated(keyCode);
    } catch (Throwable t) {
        System.out.println("MasterCanvasAbstract.keyRepeated() Error! " + t);
        t.printStackTrace();
    }
  }

  public void keyReleased(int keyCode)
  {
  try {
        // The root menu's focus state decides consumption here, whatever the key.
        boolean consumed = this.rootScreen.hasFocus();
        if (this.inputHandler != null) {
            Layer layer = this.inputHandler.getActiveLayer();
            if (layer != null) {
                consumed = layer.onKeyRepeat(keyCode);
            }
        }
        if (!consumed) this.currentScreen.onKeyReleased(keyCode);
    } catch (Throwable t) {
        System.out.println("MasterCanvasAbstract.keyReleased() Error! " + t);
        t.printStackTrace();
    }
}

@Override
    public void flushGraphics() {
    try {
        Graphics g = getBufferGraphics();

        // Saves the clip and widens it to the whole canvas so the root menu paints over
        // everything. After flushing, the old clip is restored so the subclass keeps painting with
        // its own clip.
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();
        int cw = super.getWidth();
        int ch = super.getHeight();

        g.setClip(0, 0, cw, ch);

        if (this.rootScreen != null) this.rootScreen.paintMenu(g);

        super.flushGraphics();
        g.setClip(oldX, oldY, oldWidth, oldHeight);
    } catch (Throwable t) {
            System.out.println("MasterCanvasAbstract.flushGraphics() Error! " + t);
            t.printStackTrace();
    }
  }

   public void flushGraphics(int x, int y, int width, int height)
   {
    try {
        Graphics g = getBufferGraphics();

        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();

        // For a partial flush, the menu repaint is limited to the flushed rectangle.
        g.setClip(x, y, width, height);
        if (this.rootScreen != null) this.rootScreen.paintMenu(g);

        super.flushGraphics(x, y, width, height);
        g.setClip(oldX, oldY, oldWidth, oldHeight);
    } catch (Throwable t) {
        System.out.println("MasterCanvasAbstract.flushGraphics(x, y, w, h) Error! " + t);
        t.printStackTrace();
    }
  }

  public final void addOverlay(Overlay overlay)
  {
    addOverlay(overlay, true);
  }

  public final void addOverlay(Overlay overlay, boolean updateNow) {
    // With updateNow false, the overlay gets no size until the next sizeChanged.
    if (updateNow) overlay.onSizeChanged(getWidth(), getScreenHeight());

    this.overlays.addElement(overlay);
  }

   public final void refreshAll() 
   { 
        refreshCommands(); 
        repaint(); 
   }

   public abstract void paint(Graphics g);

   /** Height of the screen area; getHeight stays the canvas's own, which the phone host reads. */
   public abstract int getScreenHeight();

   public abstract Graphics getBufferGraphics();

   public final boolean isRootActive() {
    // True only when a root menu exists and its isEmpty returns true.
    return (this.rootScreen != null) && (this.rootScreen.isEmpty());
  }

   public final boolean hasFocusHandler() 
   {
    return (this.inputHandler != null) && (this.inputHandler.getActiveLayer() != null);
   }

   public final boolean isRootDone() 
   {
    // With no root menu, this counts as done.
    return this.rootScreen != null ? this.rootScreen.isDirty() : true;
  }

  public static DisplayableView getScene(MasterCanvasAbstract canvas) {
        return canvas.currentScene;
  }

  /**
   * timeoutMs is not used here; the scene is set with no new timer.
   */
  public static void setSceneOf(MasterCanvasAbstract canvas, DisplayableView scene, int timeoutMs) {
        canvas.setScene(scene);
  }

  public static TimerTask setTimerTask(MasterCanvasAbstract canvas, TimerTask timerTask)
    {
    canvas.timerTask = timerTask;
    return timerTask;
  }
}
