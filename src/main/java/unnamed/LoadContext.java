package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * The page browser behind the services screen (34), one for the program: it loads pages and
 * their images through ResourceLoader2 and its queue, shows each page on its listener (the
 * InputScreen of the screen), keeps the history of pages visited and the last pages left (to go
 * back to without loading them again), and hands page actions ("app:" links, see runPageAction)
 * and the phone's "tel:" and "mailto:" links to the page API object, MapMidlet and its
 * ActivationController. The first page is the cursor's target, else the services page of the
 * server in use.
 */
public final class LoadContext {

	/** The commands of the page screen built from the browser's texts. */
	public static final class PageCommands {
		/** Offered while there is no page to go back to: leaves the page screen. */
		public final Command defaultCommand;

		PageCommands(LoadContext context) {
			// The exit label is cursor text 6. It is "" while there are no NavigationSettings.
			defaultCommand = new Command(context.getString(6), Command.EXIT, 1);
		}
	}

	/** Pages left lately that are kept to be shown again without loading. */
	private static final int KEPT_PAGES = 3;

	private static LoadContext instance;

	public final PageCommands commands;
	/** The screen showing the pages. */
	public InputScreen listener;
	public final ImageCache imageCache = new ImageCache(16);
	/** The loader of the page shown or being loaded. */
	public ResourceLoader2 loader;
	public final TaskQueue3 queue = new TaskQueue3();

	final History history = new History();
	/** Settings a page gives for the loads it starts ("base_url", the prefix of its images). */
	final Hashtable properties = new Hashtable();
	/** Set when a cell's size changed after layout (CellBase.sizeChanged). */
	boolean resized;

	private LayoutContext page;
	private LayoutContext pending;
	private boolean remote;
	private boolean stopped;
	private boolean preparing;
	private final Hashtable kept = new Hashtable();
	private final Vector keptOrder = new Vector();

	private LoadContext() {
		// The queue runs before any load can put tasks on it.
		queue.start();
		commands = new PageCommands(this);
	}

	public static synchronized LoadContext getInstance() {
		if (instance == null) {
			instance = new LoadContext();
		}
		return instance;
	}

	/** No per-image settings are added to a batched image request. */
	public static String getDefaultSettings() {
		return null;
	}

	/** True while a page is being put on the screen; the screen's actions wait for it. */
	public static boolean isBusy() {
		// Answers false without creating the instance.
		return instance != null && instance.preparing;
	}

	/** The browser's texts: the page cursor's texts by small index. */
	public final String getString(int index) {
		NavigationSettings settings = NavigationSettings.getInstance();
		return settings != null ? settings.getCursor().getLocalizedString(index) : "";
	}

	/** An image of the program's own resources, or null. */
	public final Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	public final Object getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * Loads and shows the page at url; remember puts it in the history, reload fetches it even
	 * when it was kept. Page actions and phone links are run instead.
	 */
	public final void load(String url, boolean remember, boolean reload) {
		if (url == null || url.length() == 0) {
			return;
		}
		// Page actions and phone links run before the lock. They neither cancel the load under way
		// nor enter the history.
		if (url.startsWith("app:")) {
			runPageAction(url.substring(4));
			return;
		}
		if (url.startsWith("tel:")) {
			cursor().getPageHandler().showError(url.substring(4));
			return;
		}
		if (url.startsWith("mailto:")) {
			cursor().getPageHandler().hasMessage(url.substring(7));
			return;
		}
		synchronized (this) {
			if (loader != null) {
				// Only one loader runs at a time. A superseded loader's late prepare is also
				// dropped by the pending check.
				loader.cancel();
			}
			if (page != null) {
				// The page shown is told before another one replaces it.
				page.update();
			}
			if (remember) {
				history.push(url);
			}
			// A reload never takes a kept page. A kept page is removed from both kept and
			// keptOrder so the two stay in step.
			LayoutContext next = reload ? null : (LayoutContext) kept.remove(url);
			if (next != null) {
				keptOrder.removeElement(url);
				next.deferred = true;
			} else {
				next = new LayoutContext(url, 0, 0);
				// remote is set only for a page fetched from its server.
				remote = true;
			}
			stopped = false;
			pending = next;
			loader = new ResourceLoader2(this, next, reload);
			loader.load();
		}
		// Outside the lock, because the screen is called back.
		refresh();
	}

	/** Loads the page shown again from its server. */
	public final void reload() {
		String url = history.current();
		// When the history has no current page, the loader's page is reloaded. A null url makes
		// load return.
		if (url == null && loader != null) {
			url = loader.getName();
		}
		load(url, false, true);
	}

	/**
	 * Called by the loader once its page is built: the page replaces the one shown (which is
	 * kept) and is laid out on the screen. A reload keeps the place scrolled to.
	 */
	public final void prepare(LayoutContext request, boolean reload) {
		LayoutContext old;
		synchronized (this) {
			// Only the page of the latest load is shown; results of superseded loads are dropped.
			if (request != pending) {
				return;
			}
			preparing = true;
			remote = false;
			old = page;
			page = request;
		}
		try {
			if (old != null && old != request) {
				// The scroll place is kept only when the same page name is loaded again.
				if (reload && old.pageName != null && old.pageName.equals(request.pageName)) {
					request.scrollOffset = old.scrollOffset;
				}
				old.update();
				old.detach();
			}
			request.attached = true;
			request.activate();
			show(request);
		} finally {
			// Cleared even when layout throws, so isBusy can't stay true.
			preparing = false;
		}
	}

	private void show(LayoutContext shown) {
		InputScreen screen = listener;
		if (screen == null) {
			return;
		}
		screen.setPage(shown);
		// A page taller than the menu height is laid out twice.
		if (shown.getHeight() > screen.getMenuHeight()) {
			// Laid out again, narrowed by the scroll bar the page now needs.
			screen.setPage(shown);
		}
		// Back instead of the default command when there is a page to go back to; refresh.
		screen.setMenuMode((history.hasBack() ? 1 : 0) | 6);
	}

	/**
	 * Keeps a page taken off the screen (LayoutContext.detach) so that going back to it shows it
	 * without loading it again; only the last few are kept.
	 */
	public final synchronized void attach(LayoutContext left) {
		if (left.pageName == null) {
			return;
		}
		// put answers the page it replaced, so a name enters keptOrder once and keeps its first
		// place.
		if (kept.put(left.pageName, left) == null) {
			keptOrder.addElement(left.pageName);
		}
		// Oldest first: a fourth page kept drops the first of the three.
		while (keptOrder.size() > KEPT_PAGES) {
			kept.remove(keptOrder.firstElement());
			keptOrder.removeElementAt(0);
		}
	}

	/**
	 * Told by the loader that loading started (true) or that a part of it is done (false): the
	 * page is laid out again when an image changed its size, and the screen is repainted.
	 */
	public final void setLoading(boolean loading) {
		if (!loading && resized) {
			// Cleared first. The layout runs only while the screen still shows this page.
			resized = false;
			LayoutContext shown = page;
			InputScreen screen = listener;
			if (shown != null && screen != null && screen.getPage() == shown) {
				screen.setPage(shown);
			}
		}
		refresh();
	}

	/** True while the page or its images are being loaded. */
	public final boolean isLoading() {
		ResourceLoader2 current = loader;
		// stopped wins. Otherwise loading lasts while the page is fetched or its loader is not
		// done.
		return !stopped && (remote || (current != null && !current.state.isDone()));
	}

	/** True while the page itself is being fetched (rather than its images). */
	public final boolean isRemote() {
		return remote;
	}

	/** Images loaded of the page's images, "done/total". */
	public final String getCountText() {
		ResourceLoader2 current = loader;
		return current != null ? current.state.toString() : "";
	}

	/**
	 * true: a page could not be loaded: the screen offers only to go back to the list, and the
	 * navigator's network error dialog is shown. false: the browser goes on, with the page shown
	 * or else the first page.
	 */
	public final void setPaused(boolean paused) {
		if (paused) {
			synchronized (this) {
				remote = false;
				stopped = true;
			}
			if (listener != null) {
				// Mode 7 leaves only the way back to the list.
				listener.setMenuMode(7);
			}
			refresh();
			NavigationSettings settings = NavigationSettings.getInstance();
			if (settings != null && settings.navigator != null) {
				settings.navigator.checkExpiry();
			}
		} else if (page == null) {
			// Nothing shown yet: the first page is loaded and put in the history.
			load(firstPage(), true, false);
		} else {
			show(page);
		}
	}

	/** Back to the list: stops loading and forgets the pages, so the first page comes again. */
	public final synchronized void reset() {
		// halt runs first so page.update reaches the page still shown.
		halt();
		page = null;
		pending = null;
		history.clear();
		kept.clear();
		keptOrder.removeAllElements();
		cursor().target = null;
	}

	/**
	 * true hands the screen back to the program: loading stops and the page screen is left.
	 * false: the page screen is shown; the cursor's target page, or the page shown again when
	 * the cursor marks it changed, is loaded, else the page shown is put on the new screen.
	 */
	public final void setRunning(boolean running) {
		MapMidlet cursor = cursor();
		if (running) {
			halt();
			cursor.finish();
			return;
		}
		String target = cursor.target;
		if (target != null) {
			// The target is used once: it and dirty are cleared before the load.
			cursor.target = null;
			cursor.dirty = false;
			load(target, true, true);
		} else if (cursor.dirty || page == null) {
			cursor.dirty = false;
			String current = history.current();
			// reload is true, so the page is fetched from its server even when it was kept.
			load(current != null ? current : firstPage(), true, true);
		} else {
			show(page);
		}
	}

	/** Stops loading the page and its images and tells the page shown (LayoutContext.update). */
	private synchronized void halt() {
		if (loader != null) {
			loader.cancel();
		}
		stopped = true;
		remote = false;
		if (page != null) {
			page.update();
		}
	}

	private void refresh() {
		InputScreen screen = listener;
		if (screen != null) {
			screen.refreshMenu();
		}
	}

	private static MapMidlet cursor() {
		return NavigationSettings.getInstance().getCursor();
	}

	/** The services page of the server in use (the server list names it). */
	private static String firstPage() {
		String base = NavigationSettings.getInstance().store.getBaseUrl();
		// Without a base url this is just "/services/".
		return (base != null ? base : "") + "/services/";
	}

	/**
	 * Runs a page action, "name?key=value&..." (from an "app:" link or form): the page API of
	 * the services pages.
	 * saveplace (action 0 origin / 1 destination, name, lat, lon), createplace (name,
	 * description, lat, lon), showonmap (lat, lon), sms (text, to), servers (list:
	 * "host:port:type,...;..." with type "server", "backup", ..), code (code), activate (name,
	 * code, address, accepted, extra), openurl (url), call (number), mail (to).
	 */
	private void runPageAction(String action) {
		Hashtable args = new Hashtable();
		String name = action;
		int query = action.indexOf('?');
		if (query >= 0) {
			name = action.substring(0, query);
			UrlUtil.parseQuery(action, args);
		}
		MapMidlet cursor = cursor();
		ActivationController handler = cursor.getPageHandler();
		try {
			if (name.equals("saveplace")) {
				// number throws for a missing or non-numeric argument, and the action is not run.
				// Missing texts become "".
				handler.saveRecord(number(args, "action"), text(args, "name"), number(args, "lat"), number(args, "lon"));
			} else if (name.equals("createplace")) {
				handler.createRecord(text(args, "name"), text(args, "description"), number(args, "lat"), number(args, "lon"));
			} else if (name.equals("showonmap")) {
				// submitRequest takes longitude before latitude.
				handler.submitRequest(number(args, "lon"), number(args, "lat"));
			} else if (name.equals("sms")) {
				handler.scheduleTask(text(args, "text"), text(args, "to"));
			} else if (name.equals("servers")) {
				handler.applyServers(text(args, "list"));
			} else if (name.equals("code")) {
				handler.validateCode(text(args, "code"));
			} else if (name.equals("activate")) {
				// accepted is true only for the exact value "true".
				handler.applyActivation(text(args, "name"), text(args, "code"), text(args, "address"),
						"true".equals(args.get("accepted")), text(args, "extra"));
			} else if (name.equals("openurl")) {
				cursor.handleTextInput(text(args, "url"));
			} else if (name.equals("call")) {
				handler.showError(text(args, "number"));
			} else if (name.equals("mail")) {
				handler.hasMessage(text(args, "to"));
			}
		} catch (NumberFormatException e) {
			// A malformed action is ignored.
		}
	}

	private static String text(Hashtable args, String key) {
		String value = (String) args.get(key);
		return value != null ? value : "";
	}

	private static int number(Hashtable args, String key) {
		// Surrounding spaces are allowed: " 52 " gives 52. "" throws NumberFormatException.
		return Integer.parseInt(text(args, key).trim());
	}
}
