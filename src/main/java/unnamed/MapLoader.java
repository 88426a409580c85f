/*
 * Prefetches map tiles along a planned route on a background thread. start or restart clears the
 * per-run state. run then walks the route, builds tile keys for the view at each step and collects
 * those the content store cannot serve. It waits for a signal or the user flag, lets the store
 * drain, and in user-initiated mode sends the collected keys in batches and waits for replies.
 * setNames and writeEntry are network callbacks that store returned data and wake the thread
 * through the shared lock; stop and setUserMode also signal it. isVisible reports points beyond
 * the distance reached when collection stopped early.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class MapLoader implements Runnable, Listener {

	private boolean stopped = false;
	private DataSource mapData;
	private LayoutHelper viewport;
	private SessionController session;
	private ContentStore world;
	private UploadBatcher network;
	private ResourceCache storage;
	private Viewport pathRenderer;
	private Viewport cursorRenderer;
	private RouteSegment pathFinder;
	private Coordinate filter;
	private MapView2 owner;
	/**
	 * Keys still to fetch, each mapped to its KeyEvent; writeEntry removes each key as it is
	 * answered.
	 */
	private Hashtable pendingTiles;
	/**
	 * Keys added since reset; the route walk pauses once this passes 1500.
	 */
	private int pendingCount;
	private int requestCount;
	/**
	 * Distance from the origin at which the walk paused, less 100000 when it is above that;
	 * isVisible compares against it.
	 */
	private int threshold = 0;
	private boolean ready = false;
	private Object lock = new Object();
	/**
	 * The condition awaitSignal loops on; notifyWaiters clears it under the lock.
	 */
	private boolean waiting = false;
	private boolean userInitiated = false;
	private long startTime = 0;
	private boolean hasMore = false;
	private int originX = 0;
	private int originY = 0;
	/**
	 * Keys sent in the current batch; once writeEntry empties it, the thread is woken for the next
	 * batch.
	 */
	private Hashtable sentTiles;
	/**
	 * Per-layer bounds, level and tile count from the last route step; isCached uses them to skip
	 * a layer whose view has not changed.
	 */
	private int[] cachedMinY;
	private int[] cachedMinX;
	private int[] cachedMaxY;
	private int[] cachedMaxX;
	private int[] cachedLevel;
	private int[] cachedKey;

	public MapLoader(MapView2 owner, SessionController session,
					 LayoutHelper viewport, Viewport cursorRenderer) {
		this.owner = owner;
		this.session = session;
		this.viewport = viewport;
		world = this.session.fetcher;
		mapData = this.session.currentPage;
		network = world.eventListener;
		// Auto flush stays on until run starts sending batches itself.
		network.setAutoFlush(true);
		storage = world.remoteStore;
		this.cursorRenderer = cursorRenderer;
	}

	public final void start(PositionSource source, boolean userInitiated) {
		// A copy of the source position, passed into every KeyEvent this loader builds.
		this.filter = new Coordinate(source.position);
		this.pathFinder = null;
		reset();
		this.userInitiated = userInitiated;
		// If opening the path walker throws, pathFinder stays null and the origin keeps its
		// previous value.
		try {
			pathFinder = source.openPathFinder();
			originX = pathFinder.getStartX();
			originY = pathFinder.getStartY();
		} catch(Exception e) {
		}
	}

	private void reset() {
		// A fresh off-screen viewport at the cursor's zoom; computeTiles moves it along the route
		// to find the tiles each step would show.
		pathRenderer = new Viewport(viewport, 5.0F, new int[] {
			-663423087, -155086252
		}, (float) Math.PI / 2.0F);
		pathRenderer.setEnabled(true);
		pathRenderer.zoom = cursorRenderer.zoom;
		cursorRenderer.clear();
		pendingTiles = new Hashtable();
		sentTiles = new Hashtable();
		// The cache arrays are sized to the current tileCount, so a change in layer count needs
		// another reset.
		cachedMinX = new int[mapData.tileCount];
		cachedMinY = new int[mapData.tileCount];
		cachedMaxX = new int[mapData.tileCount];
		cachedMaxY = new int[mapData.tileCount];
		cachedLevel = new int[mapData.tileCount];
		cachedKey = new int[mapData.tileCount];
		for(int i = 0; i < mapData.tileCount; i++) {
			cachedLevel[i] = 0;
			cachedKey[i] = 0;
			cachedMinX[i] = 0;
			cachedMinY[i] = 0;
			cachedMaxX[i] = 0;
			cachedMaxY[i] = 0;
		}
		hasMore = false;
		threshold = 0;
		ready = false;
		pendingCount = 0;
		requestCount = 0;
		stopped = false;
	}

	public final void restart(boolean userInitiated) {
		reset();
		// Unlike start, this keeps the existing pathFinder and reads the origin from its current
		// position.
		originX = pathFinder.getStartX();
		originY = pathFinder.getStartY();
		this.userInitiated = userInitiated;
	}

	public final void stop() {
		stopped = true;
		notifyWaiters();
	}

	public final void setUserMode(boolean userInitiated) {
		this.userInitiated = userInitiated;
		if(this.userInitiated) {
			notifyWaiters();
		}
	}

	private void notifyWaiters() {
		synchronized(lock) {
			try {
				waiting = false;
				lock.notifyAll();
			} catch(Exception e) {
			}
		}
	}

	private void awaitSignal() {
		synchronized(lock) {
			while(waiting) {
				try {
					lock.wait();
				} catch(Exception e) {
				}
			}
			waiting = false;
		}
	}

	public final void run() {
		// Walks the route first, filling pendingTiles.
		computeTiles();
		waiting = true;
		// Unless user-initiated, blocks until stop or setUserMode(true) clears waiting.
		if(!userInitiated && !stopped) {
			awaitSignal();
		}
		startTime = System.currentTimeMillis();
		// Then waits until 60 seconds have passed since startTime; notifications wake each wait,
		// but only stop ends the loop early.
		while(!stopped && System.currentTimeMillis() - startTime < 60000L) {
			synchronized(lock) {
				try {
					long timeout = 60000L - (System.currentTimeMillis() - startTime);
					lock.wait(timeout);
				} catch(Exception e) {
				}
			}
		}
		// Marks the store offline and checks once a second until it is empty or the loader is
		// stopped.
		world.offline = true;
		while(!stopped && world.size() > 0) {
			synchronized(lock) {
				try {
					lock.wait(1000L);
				} catch(Exception e) {
				}
			}
		}
		// In user mode, each pass sends a batch and requests the current page. It then sleeps
		// until writeEntry drains the batch or setNames arrives. flushRequests clears hasMore when
		// nothing is pending, and an exception ends the loop through stopped.
		if(userInitiated && !stopped) {
			hasMore = true;
			owner.setLoading(true);
			network.setAutoFlush(false);
			while(hasMore && !stopped) {
				try {
					waiting = true;
					flushRequests();
					session.requestCurrent();
					if(hasMore) {
						awaitSignal();
					}
				} catch(Exception e) {
					stopped = true;
				}
			}
		}
		// Always restores auto flush, online mode and the loading flag, and marks the loader
		// stopped.
		network.setAutoFlush(true);
		world.offline = false;
		owner.setLoading(false);
		stopped = true;
		// ready survives only when the walk paused at the 1500-key limit, because that path leaves
		// pathFinder set.
		if(pathFinder == null) {
			ready = false;
		}
	}

	private void flushRequests() {
		// Each batch rebuilds sentTiles from up to 151 pending keys, since the count is checked
		// after each enqueue; with none pending, or once stopped, hasMore is cleared to end the
		// batch loop.
		sentTiles.clear();
		if(pendingTiles.size() > 0 && !stopped) {
			int count = 0;
			for(Enumeration e = pendingTiles.elements(); e.hasMoreElements();) {
				KeyEvent event = (KeyEvent) e.nextElement();
				network.enqueue(event.getKey(), this);
				sentTiles.put(event.getKey(), event.getKey());
				if(count++ >= 150) {
					break;
				}
			}
			network.wakeIfQueued();
		} else {
			hasMore = false;
		}
		cursorRenderer.ready = true;
	}

	private void computeTiles() {
		int zoom;
		zoom = 0;
		int speedToUse;
		speedToUse = 0;
		KeyEvent event;
		event = null;
		int[] bounds = new int[4];
		BitStream keyBuffer = new BitStream(64);
		int toLookFor = 0;
		int entryCount = 0;
		int toRap = 0;
		boolean changed = false;
		int previousSpeed = 0;
		
		int temp;
		// For each step: track the distance since the last new step, choose a zoom from the speed
		// and from how far away the next limit is, place the viewport at the step, and collect
		// keys for every tile it covers.
		while(pathFinder.hasNext() && !stopped) {
			temp = pathFinder.distance;
			toRap += temp;
			// A new step resets the distance and reads its limit; toLookFor becomes the lane
			// limit, or -1 when there is no lane, which turns off the look-ahead zoom.
			if(pathFinder.isNewStep()) {
				toRap = 0;
				speedToUse = pathFinder.guide.getLimit();
				if(pathFinder.guide.lane != null) {
					toLookFor = pathFinder.guide.lane.limit;
					if(pathFinder.guide.lane.exit == null) {
						// Once set, changed stays true for the rest of the walk and blocks the
						// slow-down zoom.
						changed = true;
					}
				} else {
					toLookFor = -1;
				}
			}
			temp = pathFinder.getSpeed();
			int startX = pathFinder.getStartX();
			int startY = pathFinder.getStartY();
			int toEnd = toLookFor - toRap;
			// After 30 units into a step, a new speed with more than 6 times the speed left before
			// the limit sets zoom from that speed. Otherwise, within 4 times the speed, zoom drops
			// to the 30 or 50 level depending on the step's limit. E.g. speed 20 with 100 left
			// fails both tests (100 > 120, 100 <= 80), so zoom is unchanged.
			if(toRap > 30 && toLookFor != -1) {
				if(temp != previousSpeed && (float) toEnd > (float) temp * 6F) {
					zoom = MapView2.zoomForSpeed(temp);
					previousSpeed = temp;
				} else if(!changed && (float) toEnd <= (float) temp * 4F) {
					if(speedToUse < 50) {
						zoom = MapView2.zoomForSpeed(30);
					} else {
						zoom = MapView2.zoomForSpeed(50);
					}
				}
			}
			// zoom keeps its value across steps, so this fallback applies only while it is still
			// 0.
			if(zoom == 0) {
				zoom = MapView2.zoomForSpeed(temp);
			}
			float heading = (float) pathFinder.heading;
			// Turned by a quarter turn, then moved into 0..2π when negative.
			heading += 1.5707964F; // 90deg
			if(heading < 0.0F) {
				heading += 6.2831855F; // 360deg
			}
			pathRenderer.setCenter(startX, startY);
			pathRenderer.setHeading(heading);
			pathRenderer.setZoom(zoom);
			// Half plus one sixteenth of the view height, plus 15; e.g. height 320 gives 160 + 20
			// + 15 = 195.
			int padding = (viewport.height >> 1) + (viewport.height >> 4) + 15;
			pathRenderer.padding = padding;
			pathRenderer.update();
			int pathWidth = (int) pathRenderer.radius;
			int tiles[] = pathRenderer.getTiles();
			for(int t = 0; t < mapData.tileCount; t++) {
				int type = mapData.layerAt(t);
				// Only layers whose slot state is at most 0 and that are valid are fetched.
				if(mapData.getSlotState(type) <= 0 && mapData.isValid(type)) {
					int level = mapData.tileId(type, pathWidth);
					mapData.computeBounds(tiles, type, level, bounds);
					entryCount = mapData.countTiles(pathWidth, level, type);

					// isCached both tests and updates the layer's stored view, so an unchanged
					// layer is skipped without building keys.
					if(isCached(bounds[0], bounds[1], bounds[2], bounds[3], level, entryCount, t, level)) {
						continue;
					}
					for(int x = bounds[0]; x <= bounds[1]; x++) {
						for(int y = bounds[2]; y <= bounds[3]; y++) {
							boolean addFirst = true;
							boolean addSecond = true;
							for(int it = 0; it < entryCount; it++) {
								if(addFirst) {
									event = new KeyEvent();
									event.init(mapData.sourceId, true, type, 1, it, 1, x, y, level, filter, "");
									String toPut;
									// Layer type 1 uses the plain key; other types build the key
									// through the shared bit buffer, reset before each use.
									if(type == 1) {
										toPut = event.getKey();
									} else {
										keyBuffer.reset();
										toPut = event.keyWith(keyBuffer);
									}
									// A key is collected only when it is not already pending and
									// dispatch cannot serve it; requestCount rises either way.
									if(!pendingTiles.containsKey(toPut) && !world.dispatch(event)) {
										pendingTiles.put(toPut, event);
										pendingCount++;
										requestCount++;
									} else {
										requestCount++;
										// isCached has just stored entryCount for this layer, so a
										// key that is pending or served stops the remaining
										// first-kind requests for this tile.
										if(entryCount == cachedKey[t]) {
											addFirst = false;
										}
								   }
								}
								// Only layer type 0 also requests a second kind of key, built with
								// the session's mode.
								if(type == 0 && addSecond) {
									event = new KeyEvent();
									event.init(mapData.sourceId, true, type, 0, it, session.mode, x, y, level, filter, "");
									keyBuffer.reset();
									String toPut = event.keyWith(keyBuffer);
									if(!pendingTiles.containsKey(toPut) && !world.dispatch(event)) {
										pendingTiles.put(toPut, event);
										pendingCount++;
										requestCount++;
									} else {
										requestCount++;
										if(entryCount == cachedKey[t]) {
											addSecond = false;
										}
								   }
								}
							}
						}
					}
				}
			}
			try {
				pathFinder.advance(false);
			} catch(Exception e) {
				// A failure while advancing ends the walk with pathFinder null and ready still
				// false.
				pathFinder = null;
				return;
			}
			// Past 1500 collected keys the walk pauses: threshold becomes this step's distance
			// from the origin, less 100000 when above it (e.g. 250000 gives 150000), and ready
			// turns on isVisible.
			if(pendingCount > 1500) {
				threshold = CoordinateUtil.distance(originX, originY, startX, startY);
				if(threshold > 100000) {
					threshold -= 100000;
				}
				ready = true;
				return;
			}
		}
		ready = false;
		pathFinder = null;
	}

	/**
	 * Returns true when the bounds, level and count match the previous call for this layer;
	 * otherwise it stores the new values and returns false.
	 */
	private boolean isCached(int minX, int minY, int maxX, int maxY, int level, int count, int index, int tile) {
		if(level != tile) {
			return false;
		}
		if(minX == cachedMinX[index] && minY == cachedMinY[index] && maxX == cachedMaxX[index] && maxY == cachedMaxY[index] && level == cachedLevel[index] && count == cachedKey[index]) {
			return true;
		}
		cachedMinX[index] = minX;
		cachedMinY[index] = minY;
		cachedMaxX[index] = maxX;
		cachedMaxY[index] = maxY;
		cachedLevel[index] = level;
		cachedKey[index] = count;
		return false;
	}

	public final void setNames(String names[]) {
		// A reply resets the network backoff, and wakes the run loop only while batches are being
		// sent.
		network.resetBackoff();
		if(stopped) {
			return;
		}
		if(hasMore) {
			notifyWaiters();
		}
	}

	public final void writeEntry(String s, byte[] entry, boolean cached) {
		if(stopped) {
			return;
		}
		// Removes the key from both tables and stores the data under the storage lock; once the
		// whole batch is answered, the batch loop is woken.
		pendingTiles.remove(s);
		sentTiles.remove(s);
		synchronized(storage) {
			storage.putIfAbsent(s, entry, 0);
		}
		if(sentTiles.size() == 0 && hasMore) {
			notifyWaiters();
		}
	}
	
	public final void writeRecord(KeyEvent event, BitStream rec, boolean newEntry) {
	}

	public final boolean isVisible(int x, int y) {
		// True only after the walk paused early, for points farther from the origin than
		// threshold.
		if(ready) {
			if(CoordinateUtil.distance(originX, originY, x, y) > threshold) {
				return true;
			}
		}
		return false;
	}

}
