package unnamed;

/**
 * Base for the main navigation screen; subclasses supply the title, subtitle and display-mode
 * rendering plus the action and options tasks, while this class runs the save, resume and quit
 * flows.
 */
public abstract class ScreenController extends GameScreen
{
    /**
     * Tells the shared resume task what to do once its dialog is acknowledged: 0 goes back, 1
     * toggles the route mode and proceeds, any other value (the initial -1) does nothing.
     */
    public int step = -1;
    public PlaybackState state;
    public StringBuffer textBuffer = new StringBuffer(30);
    /**
     * Holds the direct flag of the most recent useOwnPosition call so the retry task can later choose
     * between toggling the route mode and resetting the game.
     */
    private boolean direct = false;

    /**
     * The four task listeners are created lazily on first request and then reused, so every dialog
     * receives the same instance.
     */
    private ItemListener retryTask;
    private ItemListener resumeTask;
    private ItemListener gpsSearchTask;
    private ItemListener cancelTask;

    public ScreenController()
    {
        this.state = game.routing;
    }

    /**
     * Resumes playback and restarts the timer before deciding; the route is requested straight away
     * when the own position is not the origin, otherwise only if useOwnPosition has set it.
     */
    public final void proceed(boolean direct)
    {
        this.state.resume();
        game.routeGuide.reset();

        if(!game.enabled || this.useOwnPosition(direct))
            requestRoute();
    }

    /**
     * While a route is active, event 2 first selects session state 2 on devices with a keyboard or
     * 6 otherwise, and any event type is then forwarded to the navigator; with no active route a
     * feedback screen bound to the resume task is attached instead.
     */
    public final void openView(int eventType)
    {
        if(game.activeRoute != null)
        {
            if(eventType == 2)
            {
                if(Platform.hasKeyboard())
                    game.state = 2;
                else
                    game.state = 6;
            }
            navigator.switchTo(eventType, true);
            return;
        }

        String title = resources.getString((short)67);
        ItemListener task = this.getResumeTask();
        Layer screen = NodeFactory.getInstance().create(null, title, task, false);

        navigator.showMessage(screen);
    }

    /**
     * Returns true only when the own position is known and has been set as the origin; a GPS
     * without a position yet or no position source opens a dialog and returns false, which stops
     * callers from requesting the route.
     */
    public final boolean useOwnPosition(boolean direct)
    {
        // Stored before any branch runs, so it stays in effect even when a dialog is shown and the
        // reply arrives later.
        this.direct = direct;
        game.setMode(0);

        if(this.state.hasUnsaved())
        {
            String dialogTitle = resources.getString((short)201);
            String dialogContent = resources.getString((short)668);
            ItemListener gpsSearchTask = this.getGpsSearchTask();
            ItemListener cancelTask = this.getCancelTask();
            Layer screen = NodeFactory.getInstance().create(dialogTitle, dialogContent, gpsSearchTask, cancelTask);

            navigator.showMessage(screen);
        }
        else if(this.state.canSave())
        {
            this.setOriginToOwnPosition();
            return true;
        }
        else
            this.showSaveDialog();

        return false;
    }

    /**
     * Does nothing when there is no active slot, so mode, pending action and phase are left
     * unchanged in that case.
     */
    private static void requestRoute()
    {
        BookmarkSlot slot = game.getActiveSlot(true);

        if(slot == null)
            return;

        game.setMode(2);
        game.pendingAction = 0;
        // The route request (phase 3) comes back to the planner once the route is read.
        game.returnScreen = BaseScreen4.getCurrentScreen();
        game.phase = 3;
        navigator.switchTo(13, true);
    }

    private void setOriginToOwnPosition()
    {
        String title = resources.getString((short)677);
        // One resource string serves as both the name and the description of the saved place.
        SavedPlace place = new SavedPlace(title, resources.getString((short)677),
                this.state.latitude, this.state.longitude, this.state.flags);

        game.setOrigin(place);
    }

    /**
     * Clears bookmark slots 0 and 1 before game.reset(), then marks the session active so
     * refreshTitles shows the session title.
     */
    public void reset()
    {
        this.state.resume();
        game.routeGuide.reset();

        Bookmarks bookmarks = game.routeView;

        bookmarks.clearSlot(0);
        bookmarks.clearSlot(1);
        game.reset();
        game.setMode(0);
        game.enabled = true;
        this.refreshTitles();
    }

    /**
     * The title takes the session string first, then the current place name, then a fallback
     * string; the subtitle depends on the target place alone.
     */
    public final void refreshTitles()
    {
        PlaceData place;

        if (game.enabled)
        {
            String key = resources.getString((short)677);

            this.setTitle(key);
        }
        else if ((place = game.origin) != null)
        {
            String name = place.getName();

            this.setTitle(name);
        }
        else
        {
            String key = resources.getString((short)61);

            this.setTitle(key);
        }
        if ((place = game.destination) == null)
        {
            String key = resources.getString((short)61);

            this.setSubtitle(key);
        }
        else
        {
            String name = place.getName();

            this.setSubtitle(name);
        }
    }

    public abstract void setTitle(String text);

    public abstract void setSubtitle(String text);

    /**
     * A pending refresh is consumed here, so goToMenu runs once for each time the flag is set.
     */
    public final void onShow()
    {
        if(game.pendingRefresh)
        {
            game.pendingRefresh = false;
            this.goToMenu();
        }

        // Only acts when the live and saved route modes differ; during an active route toggleOption
        // shows the quit prompt rather than toggling.
        if(game.routeMode != game.lastMode)
            this.toggleOption();
    }

    public final void setScreenId(int id)
    {
        super.screenId = id;
    }

    /**
     * Going back is blocked until onShow has consumed the pending refresh.
     */
    public final boolean canGoBack()
    {
        if (game.pendingRefresh)
            return false;
        else
            return true;
    }

    /**
     * Returns true and attaches the arrival dialog when the current and target places count as the
     * same; otherwise nothing happens.
     */
    private boolean tryAdvance()
    {
        boolean isSamePlace = PositionSource.isSame(game.origin, game.destination);

        if (isSamePlace)
        {
            String title = resources.getString((short)12);
            String message = resources.getString((short)13);
            ItemListener nextTask = this.getResumeTask();
            Layer screen = NodeFactory.getInstance().create(title, message, nextTask, false);

            navigator.showMessage(screen);
            return true;
        }
        else
            return false;
    }

    /**
     * Returns false whenever stage 1 with a target takes over navigation, whether by a save
     * dialog, the arrival dialog or requesting the route; it returns true only after the titles
     * have been refreshed.
     */
    public final boolean canShow()
    {
        int stage = game.mode;
        PlaceData target = game.destination;
        PlaceData current = game.origin;

        if (stage == 1 && target != null)
        {
            // Without a known own position this stops here, leaving the opened dialog in charge
            // of what follows.
            if (game.enabled && !this.useOwnPosition(false))
                return false;

            this.state.resume();

            if (this.tryAdvance())
            {
                game.setMode(0);
                return false;
            }
            requestRoute();
            return false;
        }
        else if (stage == 0 && current == null && target == null)
            game.enabled = true;
        else
            game.setMode(0);

        this.refreshTitles();
        return true;
    }

    public void navigate()
    {
        game.pendingAction = 0;
        super.navigate();
    }

    // abstract: subclass-specific action task creation
    public abstract ItemListener createTask();

    /**
     * The create task is built on every call, while the retry task is the cached instance.
     */
    public final void showSaveDialog()
    {
        String title = resources.getString((short)145);
        String message = resources.getString((short)146);
        BackgroundImage background = Images.getInstance().getBackground();
        ItemListener saveTask = this.createTask();
        ItemListener retryTask = this.getRetryTask();
        Layer screen = NodeFactory.getInstance().create(title, message, background, saveTask, retryTask, true);

        navigator.showMessage(screen);
    }

    /**
     * Saving state, starting the timer and flushing bookmarks run in this order, so the flush
     * includes the state just saved.
     */
    public final void startSimulation()
    {
        this.state.save();
        game.routeGuide.start();

        Bookmarks bookmarks = game.routeView;

        bookmarks.flush();
    }

    public final void stopSimulation()
    {
        this.state.pause();
        game.routeGuide.reset();
    }

    /**
     * Sets step to 1 before attaching, so the resume task toggles the route mode and proceeds
     * directly.
     */
    public final void showQuitPrompt()
    {
        this.step = 1;
        String title = resources.getString((short)659);
        String message = resources.getString((short)658);
        ItemListener resumeTask = this.getResumeTask();
        Layer screen = NodeFactory.getInstance().create(title, message, resumeTask, false);

        navigator.showMessage(screen);
    }

    /**
     * Switching from mode 1 to 0 may call applyMode(1) when muteOnExit is set; the live and saved
     * modes are always written together so onShow does not toggle them again.
     */
    private void toggleRouteMode()
    {
        if(game.routeMode == 1)
        {
            this.setDisplayMode(0);
            game.routeMode = 0;
            game.lastMode = 0;

            if(game.muteOnExit)
            {
                game.setVoiceMode(1);
                return;
            }
        }
        else
        {
            this.setDisplayMode(1);
            game.routeMode = 1;
            game.lastMode = 1;
        }
    }

    public final void toggleOption()
    {
        if(game.activeRoute != null)
        {
            this.showQuitPrompt();
            return;
        }
        this.toggleRouteMode();
    }

    public abstract void setDisplayMode(int mode);

    public static boolean hasActiveState()
    {
        if(game.activeRoute != null)
            return true;

        return false;
    }

    public final void showHelp()
    {
        String title = resources.getString((short)219);
        String body = resources.getString((short)739);
        ItemListener onOk = this.getOptionsTask();
        ItemListener onLabel = AlertType2.INSTANCE;
        ItemListener offLabel = AlertType2.INSTANCE;
        Layer screen = NodeFactory.getInstance().create(title, body, onOk, onLabel, offLabel);

        navigator.showMessage(screen);
    }

    public abstract ItemListener getOptionsTask();

   /**
   * Second task of the save dialog.
   * Toggles the route mode when the save was confirmed, otherwise resets the game.
   */
    private ItemListener getRetryTask()
    {
        // On a direct save the retry task toggles the route mode; otherwise it resets the game. In
        // both cases step goes back to -1 and mode to 0.
        if(this.retryTask == null)
            this.retryTask = new ItemListener()
            {
              private final ScreenController screen;

              public final void onAction()
            {
                this.screen.step = -1;

                if (ScreenController.isDirect(this.screen))
                    ScreenController.runToggle(this.screen);
                else
                {
                    game.resetGame();
                    screen.refreshTitles();
                }
                game.setMode(0);
            }

              {
                screen = ScreenController.this;
            }
    };
        return this.retryTask;
}

   /**
    * Resume-from-quit task: handles step-based navigation after prompts.
    */
    private ItemListener getResumeTask()
    {
        if (this.resumeTask == null)
            this.resumeTask = new ItemListener() {

            private final ScreenController screen;

            public final void onAction()
            {

                switch(this.screen.step)
                {
                    default:
                        return;

                    case 0:
                        navigator.goBack();
                        return;

                    case 1:
                        this.screen.step = -1;
                        ScreenController.runToggle(screen);
                        screen.proceed(true);
                        return;
                }
            }

            {
                screen = ScreenController.this;
            }
        };
        return this.resumeTask;
    }

   /**
    * GPS search task: opens the Bluetooth GPS search (screen 19).
    */
    private ItemListener getGpsSearchTask()
    {
        if (this.gpsSearchTask == null)
            this.gpsSearchTask = new ItemListener()
            {

                public final void onAction()
                {
                    navigator.switchTo(19, true);
                }
            };
        return this.gpsSearchTask;
    }

   /**
    * Cancel task: resets the game, refreshes the titles and navigates to screen 3.
    */
    private ItemListener getCancelTask()
    {
        if (this.cancelTask == null)
            this.cancelTask = new ItemListener()
            {
                private final ScreenController screen;

                public final void onAction()
                {

                    game.resetGame();
                    this.screen.refreshTitles();
                    navigator.switchTo(3, false);
                }

                {
                    screen = ScreenController.this;
                }
            };
        return this.cancelTask;
    }

    /**
     * Static accessors let the anonymous tasks reach the private flag and the toggle.
     */
    public static boolean isDirect(ScreenController screen)
    {
        return screen.direct;
    }

    public static void runToggle(ScreenController screen)
    {
       screen.toggleRouteMode();
   }
}
