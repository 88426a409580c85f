/*
 * Base navigator that caches up to 36 screens by screen id and switches among them, recording the
 * back target of each new screen. The constructor registers the instance as the settings'
 * navigator and hands the label texts, screen statics, image assets and node builder to their
 * users. Subclasses decide how screens are built, titled, announced and finished. On top of
 * switching it shows shared dialogs (network error, invalid code, extension confirm, expiry)
 * through showMessage and builds the extension page URL. currentScreen is static, so all instances
 * share one current screen.
 */
package unnamed;

public abstract class BaseScreen4
  extends InputManager
{
  public final StringTable2 strings;
  public final NavigationSettings app;
  public final ByteStore license;
  public NodeBuilder builder;
  private ItemListener retryTask;
  /**
   * Read by the shared retry listener when it runs: 0 opens the extension page, 1 the free
   * downloads page, and other values do nothing.
   */
  public int pendingAction = -1;
  public BaseScreen[] screens;
  /**
   * -1 when no screen is marked active. switchTo resets it, and sets it to the screen that stays
   * current when building the new one throws. isActive and deactivate compare against it.
   */
  public volatile int activeIndex = -1;

  public static volatile int currentScreen;

  /**
   * Back target of the screen left in the last switchTo, or 0 when no screen was cached there.
   */
  public int previousScreen;

  public String title;

  public String message;
  
  /**
   * -1 while no error dialog is open. showError sets it to 0, and both dialog buttons restore -1,
   * so a second error is ignored while one is shown.
   */
  public int errorStatus = -1;

  public BaseScreen4(NodeBuilder builder, Assets assets)
  {
    app = NavigationSettings.getInstance();
    strings = app.context;
    license = ByteStore.getInstance();
    builder.setLabels(strings.get((short)124), strings.get((short)128), strings.get((short)123), strings.get((short)138), strings.get((short)127), strings.get((short)714));
    this.builder = builder;
    BaseScreen.init(app, strings, license, this);
    app.navigator = this;
    // Every screen id passed to switchTo, loadScreen or reset must be below 36.
    screens = new BaseScreen[36];
    Images.getInstance().assets = assets;
    NodeFactory.getInstance().builder = builder;
  }

  public void switchTo(int screenId, boolean remember)
  {
    activeIndex = -1;
    BaseScreen current = screens[currentScreen];
    previousScreen = 0;
    // The screen being left is removed from the cache only when its isAvailable returns true, but
    // its open layers are closed in either case.
    if (current != null) {
      previousScreen = current.screenId;
      if (current.isAvailable()) {
        screens[currentScreen] = null;
      }
      Layer[] layers;
      if ((layers = current.getLayers()) != null) {
        for (int k = 0; k < layers.length; k++) {
          layers[k].close(true);
        }
      }
    }
    // When createScreen throws, currentScreen stays as it was and activeIndex points at it.
    try {
      if (screens[screenId] == null) {
        screens[screenId] = createScreen(screenId);
      }
    }
    catch (Exception e)
    {
      activeIndex = currentScreen;
      return;
    }
    BaseScreen next = screens[screenId];
    // With remember, the new screen's back target becomes the screen left. Screens 13, 24 and 25
    // pass on their own back target instead, so back skips them. Example: 6 to 13 to 3 gives
    // screen 3 back target 6, unless 3 is 6.
    if (remember) {
      if ((currentScreen == 13) || (currentScreen == 24) || (currentScreen == 25))
      {
        if (screenId != previousScreen)
          next.setScreenId(previousScreen);
      } else {
        next.setScreenId(currentScreen);
      }
    }
    currentScreen = screenId;
    // onSwitch runs only when canGoBack returns true, while onShow runs for every screen.
    if (next.canGoBack()) {
      onSwitch(screenId);
    }
    next.onShow();
  }

  /**
   * Leaves the current screen for its back target (screenId), without remembering it.
   */
  public final void goBack()
  {
    BaseScreen current = screens[currentScreen];
    switchTo(current != null ? current.screenId : 0, false);
  }

  /**
   * Starts the navigation over: the main menu (screen 0) is shown and every other cached screen
   * is dropped, so each is built again from the current settings when it is next shown.
   */
  public final void restart()
  {
    switchTo(0, false);
    // The loop runs after the switch, so the slot it keeps is whatever is current then.
    for (int i = 0; i < screens.length; i++) {
      if (i != currentScreen) {
        screens[i] = null;
      }
    }
  }

  /**
   * A request failed on the network: the error dialog with the network error text (92), whose
   * confirm opens the report screen (25).
   */
  public final void handleError()
  {
    showError(strings.get((short)92));
  }

  /**
   * Drops the cached screen id, so the next switch to it builds it again.
   */
  public final void reset(int id)
  {
    screens[id] = null;
  }

  /**
   * Shows screen id again without a switch (its back target stays) and loads its title and
   * message texts.
   */
  public final void loadScreen(int id)
  {
    loadTexts(id);
    BaseScreen screen = screens[id];
    if (screen == null) {
      try {
        screen = createScreen(id);
      }
      catch (Exception e)
      {
        return;
      }
      screens[id] = screen;
    }
    currentScreen = id;
    if (screen.canGoBack()) {
      onSwitch(id);
    }
    screen.onShow();
  }

  public final void loadTexts(int id)
  {
    title = null;
    message = "";
    int index;
    // For screen 12 the message is the user name at the pending request's index. messageIdFor
    // returns -1 for 12, so that name is not overwritten.
    if (id == 12) {
      index = app.pendingRequest.currentIndex;
      message = app.user.getNameAt(index);
    }
    
    short labelId = titleIdFor(id);
    short messageId = messageIdFor(id);
    // A negative id means no text: the title stays null and the message keeps "" (or the name on
    // screen 12).
    if (labelId >= 0) {
      title = strings.get(labelId);
    }
    if (messageId >= 0) {
      message = strings.get(messageId);
    }
  }

  public abstract short titleIdFor(int id);

  /**
   * Maps a screen id to a message text id, with -1 meaning no message. Screens 2 and 26 choose by
   * GameState.isActiveState. Subclasses may override this.
   */
  public short messageIdFor(int id)
  {
    int result;
    switch (id) {
    case 0: 
      result = 396;
      break;
    case 9: 
      result = 24;
      break;
    case 18: 
      result = 160;
      break;
    case 22: 
      result = 358;
      break;
    case 2: 
    case 26: 
      if (GameState.isActiveState())
        result = 358;
      else {
        result = 218;
      }
      break;
    case 3: 
      result = 219;
      break;
    case 1: 
      result = 430;
      break;
    case 5: 
      result = 430;
      break;
    case 20: 
      result = 191;
      break;
    case 4: 
      result = 94;
      break;
    case 35: 
      result = 654;
      break;
    case 14: 
      result = 46;
      break;
    case 28: 
      result = 473;
      break;
    case 12: 
      result = -1;
      break;
    case 27: 
      result = 54;
      break;
    case 8: 
      result = 458;
      break;
    default: 
      result = -1;
    }
    
    return (short)result;
  }

  public abstract void onSwitch(int screenId);

  public abstract BaseScreen createScreen(int screenId);

  public abstract void finish();

  public final void showError(String msg)
  {
    if (errorStatus == -1) {
      errorStatus = 0;
      // The confirm button opens report screen 25 and remembers the current screen as back target.
      // The cancel button reruns onSwitch for the current screen without switching.
      ItemListener confirm = new ItemListener()
      {
        public final void onAction()
        {
          errorStatus = -1;
          switchTo(25, true);
        }
      };
      ItemListener cancel = new ItemListener()
      {
        public final void onAction()
        {
          errorStatus = -1;
          onSwitch(currentScreen);
        }
      };
      String text = strings.get((short)413);
      // The body is text 414, the given msg, a full stop, then text 415 on a new line.
      String description = strings.get((short)414) + " " + msg + ". \n" + strings.get((short)415);
      showMessage(NodeFactory.getInstance().create(text, description, confirm, cancel));
    }
  }

  private void appendCommonParams(StringBuffer buffer)
  {
    // Adds l, u, s, c and v after the query separator. u, c and v are URL-encoded, while the
    // language code and the store encoding are appended as given.
    UrlUtil.appendQuerySeparator(buffer);

    buffer.append("l=");
    buffer.append(app.language.code);
    
    buffer.append("&u=");
    IoUtils.appendUrlEncoded(license.uin, buffer);
    
    buffer.append("&s=");
    buffer.append(app.store.getEncoded());

    String clientType = "CLIENT_TYPE_PLACEHOLDER";
    buffer.append("&c=");
    IoUtils.appendUrlEncoded(clientType, buffer);
    
    buffer.append("&v=");
    IoUtils.appendUrlEncoded("8.2.2", buffer);
  }

  public final boolean openExtensionPage()
  {
    StringBuffer buffer;

    (buffer = new StringBuffer(100)).append("http://wap.navigation.example/extension.php");
    // Only the extension page gets the common parameters; the free downloads URL is opened as it
    // is.
    appendCommonParams(buffer);
    return openUrl(buffer.toString());
  }

  public final boolean openFreeDownloads()
  {
    StringBuffer buffer;

    (buffer = new StringBuffer(100)).append("http://www.downloads.example?action=freedownloads");
    return openUrl(buffer.toString());
  }

  public abstract boolean openUrl(String url);

  public final void submitCode(String input)
  {
    int i;
    
    // Strip all spaces; i tracks the position in the buffer, j - 1 the number already removed.
    if ((i = input.indexOf(' ')) != -1) {
      StringBuffer buf = new StringBuffer(input);
      // Example "a b c": the space at 1 is deleted, and the next space at 3 maps to 3 - 1 = 2 and
      // is deleted. indexOf then returns -1, so i becomes -3, and with j = 3 the test -3 + 3 - 1 =
      // -1 ends the loop.
      for (int j = 1; i + j - 1 != -1; j++) {
        buf.deleteCharAt(i);
        i = input.indexOf(' ', i + j) - j;
      }
      input = buf.toString();
    }
    
    // Only a rejected code gets feedback here; an accepted code shows nothing.
    if (!isValid(input)) {
      String title = strings.get((short)74);
      String description = strings.get((short)48);
      showMessage(NodeFactory.getInstance().create(title, description, AlertType2.INSTANCE, true));
    }
  }

  public abstract boolean isValid(String code);

  public static int getCurrentScreen()
  {
    return currentScreen;
  }

  public static void setCurrentScreen(int id)
  {
    currentScreen = id;
  }

  public final void showConfirm()
  {
    pendingAction = 0;
    String title = strings.get((short)248);
    String description = strings.get((short)302);
    showMessage(NodeFactory.getInstance().create(title, description, getRetryTask(), false));
  }

  private ItemListener getRetryTask()
  {
    // Built once and reused. It reads pendingAction when it runs, not when it is created.
    if (retryTask == null) {
      retryTask = new ItemListener()
      {
        public final void onAction()
        {
          switch (pendingAction) {
          case 0: 
            openExtensionPage();
            return;
          case 1: 
            openFreeDownloads();
          }
          
        }
      };
    }
    
    return retryTask;
  }

  public final boolean isActive(BaseScreen screen)
  {
    // True only when activeIndex is in range and that slot holds this very screen object.
    return (activeIndex >= 0) && (activeIndex < screens.length) && (screens[activeIndex] == screen);
  }

  public final boolean deactivate(BaseScreen screen)
  {
    // Same test as isActive. On a match the screen's onShow is run again, and any exception from
    // it is ignored.
    if ((activeIndex >= 0) && (activeIndex < screens.length) && (screens[activeIndex] == screen)) {
      try {
        screen.onShow();
      }
      catch (Exception e) {}
      return true;
    }
    return false;
  }

  public final boolean canGoTo(int index)
  {
    return deactivate(screens[index]);
  }

  public abstract boolean isReady();

  public abstract Message createItem(String text, int first, int second);

  public abstract void addItem(Message message);

  public final void checkExpiry()
  {
    // Acts only on screen 34 while no layer is shown.
    if (currentScreen != 34) {
      return;
    }
    if (getActiveLayer() != null) {
      return;
    }
    
    ItemListener cancel = new ItemListener()
    {
      public final void onAction()
      {
        app.getCursor().stop();
        app.navigator.switchTo(app.navigator.previousScreen, false);
      }
    };
    ItemListener confirm = new ItemListener()
    {
      public final void onAction()
      {
        app.navigator.finish();
      }
    };
    String description = app.context.get((short)74);
    String title = app.context.get((short)92);
    Layer notice;
    // When app.counter is 0, the notice's action finishes the navigator. Otherwise its action
    // stops the cursor and switches to previousScreen.
    if (app.counter == 0) {
      notice = NodeFactory.getInstance().create(description, title, confirm);
    } else {
      notice = NodeFactory.getInstance().create(description, title, cancel, true);
    }
    showMessage(notice);
  }

  public final boolean switchIfAllowed(int id)
  {
    // If the cursor allows it, the cursor is unlocked and reset and currentScreen is set directly.
    // switchTo is bypassed, so no layers are closed and no onShow runs.
    if (app.getCursor().isAllowed()) {
      app.getCursor().setLocked(false);
      app.getCursor().reset();
      setCurrentScreen(id);
      return true;
    }
    return false;
  }

  public abstract boolean sendRequest(String request);
}
