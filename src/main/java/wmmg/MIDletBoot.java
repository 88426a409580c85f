package wmmg;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Anchor;
import unnamed.AlertScreen;
import unnamed.AppController;
import unnamed.AppHost;
import unnamed.BaseScreen;
import unnamed.BundleLoader;
import unnamed.ByteStore;
import unnamed.MapMidlet;
import unnamed.DefaultRenderer;
import unnamed.DeviceIdentifier;
import unnamed.EventHandler;
import unnamed.GraphicsFactory;
import unnamed.ImageLoader;
import unnamed.KeyMapper;
import unnamed.Log;
import unnamed.PermissionChecker;
import unnamed.Platform;
import unnamed.Renderer;
import unnamed.ServerList;
import unnamed.SplashScreen;
import unnamed.TileIndex;
import unnamed.ViewController;

/**
 * MIDlet entry point
 */
public class MIDletBoot extends MIDlet
{
	private AppController appController;
	private boolean paused = false;
	private Display display;
	private BaseScreen screen;
	private PermissionChecker navigator;
	private AlertScreen loader;

	/**
	 * Called by the AMS to start the MIDlet
	 * 
	 */
	public void startApp() throws MIDletStateChangeException
	{
		Anchor.display = Display.getDisplay(this); //Do ASAP
		this.display = Display.getDisplay(this); //Do ASAP

		// The AMS calls startApp again after pauseApp, so full initialisation runs only the first
		// time; later calls take the resume branch.
		if (paused == false) //in startApp -- can get called more than once for each app object
		{
			//try to connect for permission
			try
			{
				HttpConnection stream;
				// Opening an HTTP connection makes the platform raise its network permission check
				// now; only the outcome matters, since the connection is closed straight away.
				stream = (HttpConnection)Connector.open("http://127.0.0.1:80"); //use local addr for permission
				stream.close();
			}
			catch (SecurityException e)
			{
				// A refused network permission ends the MIDlet; any other failure, such as nothing
				// listening locally, is ignored and start-up goes on.
				quit();
				return; //Note: resume not needed because this app will quit.
			}
			catch (Exception e)
			{
			}
			//wire log
			KeyMapper.register(new Log());

			//wire handler
			KeyMapper.register(new AppHost("Ok", "Back", "Canvas", "Select", "Opt."));

			//Start app
			navigator = new PermissionChecker(this);

			ServerList settings = createSettings();
			ByteStore store = ByteStore.create(settings);

			//create loading screen from previous results
			byte[] maskData = null;
			// Previous results are read only where the platform supports them; otherwise the
			// loader gets null data.
			if (Platform.isSupported())
			{
				TileIndex results = store.loadTileIndex();
				if (results != null) maskData = results.getSelectedData();
			}
			// The loading screen must exist before appController.start, which can reach it through
			// getLoader; the data from the previous results is optional and may be null.
			loader = createLoader(maskData);

			//load or create configuration data and start business logic
			appController = new AppController();
			appController.start(this, settings);

			// Once start returns the loader reference is dropped, so getLoader and refreshLoader
			// must not be called after start-up or they will hit a null loader.
			loader = null;
		}
		else
		{
			AppController.resume();			
			// A null current displayable means nothing is showing after resume, so the main screen
			// is shown again.
			if (display.getCurrent() == null) //resume and not backgrounded
				screen.switchTo(0, false);
		}
		paused = false;
	}

	/**
	 * Called by the AMS when the user switches to another app, without leaving the phone
	 * 
	 */
	public void pauseApp()
	{
		AppController.pause();
		paused = true;
	}

	/**
	 * Quit this Midlet only
	 */
	public final void quit()
	{
		try
		{
			// Any failure during shutdown is swallowed so notifyDestroyed always runs and the
			// MIDlet still exits.
			destroyApp(false);
		}
		catch(Throwable t)
		{
		}
		finally
		{
			notifyDestroyed(); //dispose of and exit the MIDlet
		}
	}

	/**
	 * Called by AMS to destroy the MIDlet.
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean allow)
	{
		if (appController != null) appController.shutdown();
	}

	/**
	 * Always true for the MIDlet host
	 */
	public final boolean isMidlet()
	{
		return true;
	}

	/**
	 * Determine state of APN
	 * @return true if disabled
	 */
	public final boolean isEnabled()
	{
		String platform = System.getProperty("com.sonyericsson.java.platform");

		if (platform != null)
		{ //Platform JP
			// Plain string comparison, so a version only counts as at least "JP-7.3" when it sorts
			// that way character by character.
			if (platform.compareTo("JP-7.3") >= 0)
			{
				String UAProf = System.getProperty("com.sonyericsson.net.rat");
				// Returns true only on these platforms when the network property is absent; every
				// other case returns false.
				if (null == UAProf) return true;
			}
		}

		return false;
	}

	/**
	 * Get a loader screen instance
	 */
	public final SplashScreen getLoader()
	{
		refreshLoader();
		return loader;
	}

	/**
	 * Make loading screen visible
	 */
	public final void refreshLoader()
	{
		loader.attach(display);
	}

	/**
	 * Get application properties
	 * 
	 * @param key  Key name to retrieve
	 * @return  Value of property, or null if missing
	 */
	public final String getProperty(String key)
	{
		return getAppProperty(key);
	}

	/**
	 * Create the main screen
	 */
	public final BaseScreen createScreen()
	{
		return screen = new ViewController(this);
	}

	/**
	 * Create the loading screen
	 * @return Display to show
	 */
	private AlertScreen createLoader(byte[] maskData)
	{
		return new BundleLoader(this, maskData);
	}

	/**
	 * Get the locale/device language to preselect
	 */
	public final String getLanguage()
	{
		return getAppProperty("WF-Language");
	}

	/**
	 * Switch the backlight on
	 */
	public final void setBacklight()
	{
		// Light index 0 at level 100, the full brightness DeviceControl accepts.
		DeviceControl.setLights(0, 100);
	}

	/**
	 * Get the navigator for this platform
	 * @return navigator
	 */
	public final PermissionChecker getNavigator()
	{
		return navigator;
	}

	/**
	 * Provide Renderer component for this GUI app
	 * @return Renderer component
	 */
	public final Renderer createRenderer(MapMidlet cursor)
	{
		return new DefaultRenderer(cursor);
	}

	/**
	 * @return default log level
	 */
	public final int getLogLevel()
	{
		return 3;
	}

	/**
	 * @return settings
	 */
	public static ServerList createSettings()
	{
		return new ServerList();
	}

	public final EventHandler createEventHandler()
	{
		return new DeviceIdentifier(null);
	}

	/**
	 * @return connection timeout
	 */
	public final int getTimeout()
	{
		return 30;
	}

	public final boolean isDebug()
	{
		return false;
	}

	public final boolean isRecording()
	{
		return false;
	}

	public final void registerModule()
	{
		GraphicsFactory.setResourceLoader(new ImageLoader());
	}

	public final String getOtherPath()
	{
		return "Other/";
	}
}
