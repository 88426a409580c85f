/*
 * Bluetooth device search screen driven by a state field. The states are 0 idle, 1 confirmation
 * shown, 2 confirmed, 3 searching, 4 device chosen, 5 nothing found, and Integer.MAX_VALUE
 * finished. Being shown (canGoBack) asks for confirmation, then initialize starts the route guide
 * and connects the transport from routing record 2 with this screen. addEntry collects devices
 * into two parallel address/value lists, GPS devices first, and tryFinish ends the search.
 * Choosing a device, cancelling or disconnecting returns to the pending screen, or to screen 0
 * when none is pending.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;

public abstract class DeviceSearchScreen
  extends BaseScreen
{
  private Vector values;
  private Vector keys;
  private Vector priorityValues;
  private Vector priorityKeys;
  private RecordBase store = game.routing;
  /**
   * Both are read when the screen object is built, and record 2 must be a Transport.
   */
  private Transport transport = (Transport)store.getRecord(2);
  
  private int state = 0;
  
  private synchronized void initialize()
  {
    // Fresh lists on each run, so a retry after an empty search starts with none.
    values = new Vector();
    keys = new Vector();
    priorityValues = new Vector();
    priorityKeys = new Vector();
    
    showList(true);
    try {
      game.routeGuide.start();
      transport.connect(this);
      return;
    }
    catch (BluetoothStateException e) {
      // Bluetooth is off or missing: the search ends at once, as a search that found nothing.
      tryFinish();
    }
  }

  public final boolean canGoBack()
  {
    // switchTo and loadScreen call this on every showing, but advance acts only in states 0 and 2.
    // Returning true lets the navigator run onSwitch.
    advance();
    return true;
  }
  
  // Asks for confirmation first, then starts the search once confirmed.
  private void advance()
  {
    if (state == 0) {
      state = 1;
      ItemListener listener = new ItemListener()
      {
        public final void onAction()
        {
          state = 2;
          advance();
        }
      };
      String text = resources.get((short)587);
      String description = resources.get((short)586);
      Layer notice = NodeFactory.getInstance().create(text, description, listener, false);
      navigator.showMessage(notice);
    } else if (state == 2) {
      state = 3;
      initialize();
    }
  }

  public final boolean isAvailable()
  {
    // Once the screen is finished it reports itself available, so switchTo drops it from the cache
    // and the next visit builds a new search.
    return state == Integer.MAX_VALUE;
  }

  public final synchronized void addEntry(String address, String value, boolean gpsEnabled)
  {
    // An address already in either list is ignored. GPS entries go to the end of the priority
    // block, shown with a "* " prefix, while others are appended.
    if ((priorityKeys.contains(address)) || (keys.contains(address)))
    {
      return;
    }
    if (gpsEnabled) {
      priorityValues.addElement(value);
      priorityKeys.addElement(address);
      notifyInserted("* " + address, priorityKeys.size() - 1);
    } else {
      values.addElement(value);
      keys.addElement(address);
      notifyAdded(address);
    }
  }

  public final void tryFinish()
  {
    if (state == Integer.MAX_VALUE) {
      return;
    }
    // With nothing found, the user can retry, which resets to state 0 so the confirmation shows
    // again, or cancel, which ends the search.
    if ((values.isEmpty()) && (priorityValues.isEmpty())) {
      state = 5;
      ItemListener retry = new ItemListener()
      {
        public final void onAction()
        {
          state = 0;
          advance();
        }
      };
      ItemListener cancel = new ItemListener()
      {
        public final void onAction()
        {
          state = Integer.MAX_VALUE;
          game.routeGuide.stop();
          store.close();
          int backTo;
          
          // A pending return screen is used once and then cleared to -1.
          if ((backTo = game.pendingVersion) != -1)
          {
            game.pendingVersion = -1;
            navigator.switchTo(backTo, false);
            return;
          }
          navigator.switchTo(0, false);
        }
      };
      String title = resources.get((short)43);
      String description = resources.get((short)45);
      navigator.showMessage(NodeFactory.getInstance().create(title, description, retry, cancel));
    } else {
      showList(false);
    }
  }
  
  public abstract void notifyAdded(String address);
  
  public abstract void notifyInserted(String address, int index);
  
  public abstract void showList(boolean searching);
  
  public final synchronized void connectSelected()
  {
    int i;
    
    Vector listVal;
    Vector listKeys;
    
    // Priority entries are listed first, the others follow.
    if ((i = getSelectedIndex()) < priorityValues.size()) {
      listVal = priorityValues;
      listKeys = priorityKeys;
    } else {
      i -= priorityValues.size();
      listVal = values;
      listKeys = keys;
    }
    
    String val = (String)listVal.elementAt(i);
    String key = (String)listKeys.elementAt(i);
    // The search connection is closed before connecting to the chosen device.
    transport.close();
    transport.connect(val, key);
    state = 4;
    ItemListener confirm = new ItemListener()
    {
      public final void onAction()
      {
        state = Integer.MAX_VALUE;
        game.routeGuide.stop();
        
        int backTo;
        
        if ((backTo = game.pendingVersion) != -1)
        {
          game.pendingVersion = -1;
          navigator.switchTo(backTo, false);
          return;
        }
        navigator.switchTo(0, false);
      }
    };
    String description = resources.get((short)42);
    String title = resources.get((short)41);
    Layer notice = NodeFactory.getInstance().create(description, title, confirm, false);
    navigator.showMessage(notice);
  }
  
  public abstract int getSelectedIndex();
  
  public final void disconnect()
  {
    state = Integer.MAX_VALUE;
    transport.close();
    game.routeGuide.stop();
    store.close();
    
    int backTo;
    if ((backTo = game.pendingVersion) != -1) {
      game.pendingVersion = -1;
      navigator.switchTo(backTo, false);
      return;
    }
    // With no pending return screen, navigate decides where to go.
    navigate();
  }
}
