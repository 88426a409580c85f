/*
 * Turns user actions from the activation and place screens into changes on the shared
 * NavigationSettings singleton and into screen switches on its navigator, a BaseScreen4. Places
 * are wrapped in SavedPlace objects and stored as origin, destination or saved place. A server
 * list string is parsed into StringCycle groups and saved. Activation codes go to the ByteStore
 * licence, whose result decides between a notice and the server activation step.
 */
package unnamed;

import javax.microedition.rms.RecordStoreException;

public final class ActivationController
{
  private NavigationSettings context;
  private ByteStore license;
  private BaseScreen4 controller;
  private MapMidlet owner;
  private PermissionChecker featureFlags;
  
  /**
   * The navigator is read from the settings once, here. A BaseScreen4 sets app.navigator to itself
   * in its constructor, so it must be built before this controller.
   */
  public ActivationController(MapMidlet midlet)
  {
    owner = midlet;
    context = NavigationSettings.getInstance();
    license = ByteStore.getInstance();
    controller = context.navigator;
    featureFlags = context.getDeviceInfo();
  }

  public final boolean refresh()
  {
    // Stopping before starting restarts a running activation process instead of starting a second
    // one.
    context.activationProcess.stop();
    return refreshView();
  }

  public final boolean refreshView()
  {
    context.activationProcess.start();
    return true;
  }

  public final boolean finish()
  {
    controller.finish();
    return true;
  }

  public final boolean saveRecord(int action, String name, int lat, int lon)
  {
    SavedPlace location = new SavedPlace(name, "", lat, lon, (short)0);
    // Action 0 sets the origin and clears the enabled flag, and action 1 sets the destination. Any
    // other value stores nothing, switches no screen and returns false.
    if (action == 0) {
      context.setOrigin(location);
      context.enabled = false;
    } else if (action == 1) {
      context.setDestination(location);
    } else
      return false;
    // Both accepted actions continue on screen 3 without making the current screen its back
    // target.
    controller.switchTo(3, false);
    return true;
  }
  
  public final boolean retry() {
    return refresh();
  }

  public final boolean createRecord(String name, String description, int lat, int lon)
  {
    SavedPlace place = new SavedPlace(name, description, lat, lon, (short)0);
    context.addSavedPlace(place, true);
    // The midlet is marked dirty after the place is added, before screen 6 is shown.
    owner.dirty = true;
    controller.switchTo(6, false);
    return true;
  }

  public final boolean scheduleTask(final String msg, final String description)
  {
    // Permission 8 gates the send; without it nothing is scheduled and false is returned. The send
    // is not run here but handed to the settings store's schedule with a delay argument of 0.
    if (featureFlags.hasPermission((short)8)) {
      Runnable task = new Runnable()
      {
        public final void run()
        {
          SmsService sms;
          
          (sms = SmsService.getInstance()).send(msg, description);
        }
      };
      context.settingsStore.schedule(task, 0);
      return true;
    }
    
    return false;
  }

  public final boolean applyServers(String serverList)
  {
    try
    {
      // A failure in any group discards the whole list: nothing is saved, the activation process
      // is not stopped, and false is returned.
      StringCycle[] groups = parseServers(serverList);
      context.store.save("", groups);
      context.activationProcess.stop();
      return true;
    }
    catch (IllegalArgumentException e) {}
    return false;
  }

  // Parses ';'-separated groups of ','-separated "host:port" entries.
  private static StringCycle[] parseServers(String input)
    throws IllegalArgumentException
  {
    if ((input == null) || (input.length() == 0))
      throw new IllegalArgumentException("Server list empty");
    String[] groups;
    if ((groups = TextSplitter.split(input, ";")) == null) {
      throw new IllegalArgumentException("No groups found in server list");
    }
    if (groups.length == 0)
      throw new IllegalArgumentException("No groups found in server list");
    StringCycle[] configs = new StringCycle[groups.length];
    
    for (int i = 0; i < groups.length; i++) {
      String[] servers;
      
      // The group's type comes from the port of its first entry only. For "a:80,b:81" the port
      // "80" is looked up, and the port of b is dropped.
      int type = computeChecksum((servers = TextSplitter.split(groups[i], ","))[0]);
      if ((servers.length == 0) && (type == 0)) {
        throw new IllegalArgumentException("Empty server group not accepted");
      }
      String[] urls = new String[servers.length];
      for (int j = 0; j < servers.length; j++) {
        String str;
        
        // lastIndexOf keeps colons inside the host: for "h:x:80" the stored host is "h:x".
        int colon = (str = servers[j]).lastIndexOf(':');
        if (colon < 0)
          throw new IllegalArgumentException("Server entry without port");
        urls[j] = str.substring(0, colon);
      }
      // Hosts keep their input order, and the count passed is the number of hosts.
      configs[i] = new StringCycle(type, urls.length, urls);
    }
    
    return configs;
  }
  
  private static int computeChecksum(String entry) {
    // With no ':' the index is -1 + 1 = 0, so the whole entry is treated as the port text, which
    // is then resolved through ApiConstants table 4.
    String port = entry.substring(entry.lastIndexOf(':') + 1);
    TextBuffer buf;
    (buf = new TextBuffer(port.length())).append(port);
    return ApiConstants.lookupIndex(4, buf);
  }

  public final boolean validateCode(String code)
  {
    try
    {
      int j;
      // A result of 1 shows a notice whose action finishes the navigator. A result of 0 sends the
      // key to the server (activation, phase 21): only its answer makes the key a licence. Any
      // other result returns false.
      if ((j = license.validate(code)) == 1) {
        StringTable2 strings;
        String str = (strings = context.context).get((short)514);
        String label = strings.get((short)77);
        ItemListener task = new ItemListener()
        {
          public final void onAction()
          {
            controller.finish();
          }
        };
        controller.showMessage(NodeFactory.getInstance().create(label, str, task, false));
        return true;
      }
      if (j == 0)
        return advanceToStep();
    } catch (RecordStoreException e) {
      System.err.println("Got RecordStoreException when storing ");
      e.printStackTrace();
    }
    return false;
  }

  public final boolean submitRequest(int x, int y)
  {
    // Marks the coordinate on the route view with label 2, sets state 4, marks the midlet dirty
    // and opens screen 2. It returns false in every case.
    context.routeView.show(new Coordinate(x, y), context.context.getLabel(2), true, 2);
    context.state = 4;
    owner.dirty = true;
    controller.switchTo(2, false);
    return false;
  }
  
  public final boolean applyActivation(String name, String code, String address, boolean accepted, String extra) {
    // A special value in either field resets the stored activation data.
    if (("resetactivation".equals(name)) || ("resetactivation".equals(code))) {
      // Resetting clears the licence store and shows a notice, but stays on the current screen and
      // returns false.
      license.clear();
      Layer notice = NodeFactory.getInstance().create("Success", "Activation data reset", null, false);
      controller.showMessage(notice);
      return false;
    }
    // Otherwise the entered details are stored. If the licence store is available, the next step
    // is server activation phase 21; if not, automatic routing is turned on. Both paths continue
    // on screen 13.
    context.setAddress(name, address, code, extra, accepted);
    if (ByteStore.getInstance().isAvailable()) {
      context.phase = 21;
    } else {
      context.setAutoRoute(true);
    }
    controller.switchTo(13, false);
    return true;
  }

  public final boolean advanceToStep()
  {
    // Same phase and screen as applyActivation uses when the licence store is available.
    context.phase = 21;
    controller.switchTo(13, false);
    return true;
  }

  public final boolean showError(String text)
  {
    // submitCode strips spaces and shows a notice only when isValid rejects the code. This method
    // always returns true.
    controller.submitCode(text);
    return true;
  }

  public final boolean hasMessage(String code)
  {
    return controller.sendRequest(code);
  }
  
  public final boolean handleEvent(int x, int y, int z) {
    // Only stores the cursor and always returns false.
    context.setCursor(x, y, z);
    return false;
  }
}
