/*
 * Resolves content ids to bytes through a chain of sources: the in-memory cache, the registered
 * map-file readers, the persistent page cache, and finally the eventListener queue. The entries
 * table holds the requests in flight, keyed by path. When a reply arrives, writeEntry and
 * writeRecord remove its entry, store the bytes in the caches and pass them to the ResponseWorker
 * callback followed by wakeUp. open must run before request, fetch, evict or touch, since it
 * creates both caches. eventListener must be set before any request that falls through to the
 * queue.
 */
package unnamed;

import java.util.Hashtable;

public final class ContentStore implements Listener {
    private ResponseWorker callback;
    private SessionController session;
    public ResourceCache remoteStore;
    private ResourceCache localStore;
    private CacheReader[] handlers;
    private ReaderFactory matcher;
    private Hashtable entries;
    public UploadBatcher eventListener;
    public ResponseHandler progressListener;
    public boolean offline = false;
    public boolean resizing = false;
    /**
     * Layer whose fetch is currently consulting the readers. It is set only inside that block of
     * fetch, so a writeRecord made meanwhile can flag a miss on it; otherwise it is null.
     */
    private TileLayer pendingSink = null;

    public ContentStore(ResponseWorker callback, SessionController session) {
	entries = new Hashtable();
	this.callback = callback;
	this.session = session;
	matcher = new ReaderFactory();
    }

    /**
     * Builds one reader for each non-empty definition that the ReaderFactory accepts for the
     * current session mode. It returns 0 and replaces the handlers only if at least one reader was
     * built. Otherwise it returns -1 and keeps the earlier handlers, including on null or empty
     * input.
     */
    public final int registerHandlers(String[] handlerDefs) {
	if (handlerDefs != null && handlerDefs.length > 0) {
	    int handlerCount = handlerDefs.length;
	    ArrayList handlerList = new ArrayList(handlerCount);
	    int sessionMode = session.mode;
	    for (int i = 0; i < handlerCount; i++) {
		CacheReader handler = null;
		String definition;
		if ((definition = handlerDefs[i]) != null
		    && definition.length() > 0
		    && ((handler = matcher.create(definition, sessionMode)) != null)) {
		    handlerList.add(handler);
		}
	    }
	    if (handlerList.size > 0) {
		CacheReader[] newHandlers = new CacheReader[handlerList.size];
		handlerList.toArray(newHandlers);
		handlers = newHandlers;
		return 0;
	    }
	}
	return -1;
    }

    public final void flush() {
	if (remoteStore != null) {
	    remoteStore.close();
	}
    }

    public final boolean isOffline() {
	if (offline) {
	    return true;
	}
	return false;
    }

    /**
     * Readers are registered first, then a fresh memory cache is opened. Offline mode tries the
     * external page cache, while online mode always uses the record-store cache.
     */
    public final void open(boolean offlineMode) {
	// Map files (*.map) in the "WF Navigator" folder of a memory card root answer before the
	// caches and the network.
	registerHandlers(IoUtils.listFiles(".map", "WF Navigator/"));
	localStore = new MemoryBufferCache();
	localStore.open();
	if (offlineMode) {
	    remoteStore = new ExternalPageCache();
	    // If the external cache fails to open, the record-store cache replaces it.
	    if (!remoteStore.open()) {
		remoteStore = new RmsPageCache();
		remoteStore.open();
	    }
	} else {
	    remoteStore = new RmsPageCache();
	    remoteStore.open();
	}
    }

    public final void notifyUpdate(String contentId) {
	eventListener.setEndpoint(contentId);
    }

    /**
     * The null check lets this run before open has created the memory cache.
     */
    public final synchronized void evictLocal(String contentId) {
	if (localStore != null) {
	    localStore.remove(contentId);
	}
    }

    public final int size() {
	return entries.size();
    }

    /**
     * Drops the id from both caches; calling it before open fails on the null stores.
     */
    public final void evict(String contentId) {
	localStore.remove(contentId);
	remoteStore.remove(contentId);
    }

    public final void clear() {
	entries.clear();
    }

    /**
     * Returns the tag kept in the persistent cache for the shared or per-mode path built with an
     * empty suffix.
     */
    public final int getFileLength(boolean sharedContent, String contentId) {
	String tag;
	if (sharedContent) {
	    tag = DataSource.sharedPath(session.mode, contentId, "");
	} else {
	    tag = DataSource.path(session.mode, contentId, "");
	}
	return remoteStore.getTag(tag);
    }

    /**
     * Does nothing while the resource path is already in flight. Bytes found in the persistent
     * cache go straight to the callback. Otherwise a token entry is offered to the readers. If
     * none accepts it and the request is neither ordered nor offline, the token entry is replaced
     * by the resource entry and the path is queued.
     */
    public final void request(boolean sharedContent, boolean resourceCached,
			      boolean orderedRequest, String contentId) {
	String resourceId;
	String tokenId;
	if (!sharedContent) {
	    resourceId = DataSource.path(session.mode, contentId, "", false);
	    tokenId = DataSource.path(session.mode, contentId, "", true);
	} else {
	    resourceId = DataSource.sharedPath(session.mode, contentId, "", false);
	    tokenId = DataSource.sharedPath(session.mode, contentId, "", true);
	}
	KeyEvent cacheEntry = new KeyEvent(resourceId, resourceId);
	KeyEvent tokenEntry = new KeyEvent(tokenId, tokenId);
	// resourceCached forces a reload: both cached copies are dropped and the readers are skipped
	// below.
	if (resourceCached) {
	    localStore.remove(resourceId);
	    remoteStore.remove(resourceId);
	}
	if (!entries.containsKey(cacheEntry.getKey())) {
	    byte[] cachedData = remoteStore.get(resourceId);
	    boolean handled = false;
	    if (cachedData != null) {
		callback.enqueue(cacheEntry, cachedData);
		callback.wakeUp();
		return;
	    }
	    if (handlers != null && !resourceCached) {
		// The token is recorded as in flight while the readers are asked; it is removed again only
		// when the path goes to the queue.
		entries.put(tokenId, tokenEntry);
		for (int i = 0; i < handlers.length; i++) {
		    // matcher.enabled is checked for each reader, and handled keeps the answer of the last
		    // reader asked.
		    if (matcher.enabled
			&& (handled = handlers[i].queueRead(tokenEntry, this))) {
			break;
		    }
		}
	    }
	    if (!handled && !orderedRequest && !offline) {
		entries.put(resourceId, cacheEntry);
		entries.remove(tokenId);
		eventListener.enqueue(resourceId, this);
	    }
	}
    }

    /**
     * Queues the path with no cache check, and replaces any in-flight entry under the same path.
     */
    public final void addEntry(boolean sharedContent, String contentId) {
	String resourceId;
	if (sharedContent) {
	    resourceId = DataSource.sharedPath(session.mode, contentId, "");
	} else {
	    resourceId = DataSource.path(session.mode, contentId, "");
	}
	KeyEvent cacheEntry = new KeyEvent(resourceId, resourceId);
	entries.put(resourceId, cacheEntry);
	eventListener.enqueue(resourceId, this);
    }

    /**
     * Asks each reader in order for an immediate read and stops at the first success; failing
     * that, it reports whether the persistent cache holds the key. Nothing is queued or cached
     * here.
     */
    public final boolean dispatch(KeyEvent mediaEvent) {
	boolean handled = false;
	if (handlers != null) {
	    for (int i = 0; i < handlers.length; i++) {
		if ((handled = handlers[i].tryRead(mediaEvent))) {
		    break;
		}
	    }
	}
	if (!handled) {
	    handled = remoteStore.contains(mediaEvent.getKey());
	}
	return handled;
    }

    public final void fetch(String contentId, KeyEvent mediaEvent,
			    TileLayer requestingLayer) {
	if (!entries.containsKey(contentId)) {
	    byte[] cachedData = null;
	    boolean handled = false;
	    if ((cachedData = localStore.get(contentId)) == null) {
		// Readers are skipped for reserved ids and for layer 3.
		if (handlers != null && !ContentKeys.isReserved(contentId) && mediaEvent.layerId != 3) {
		    pendingSink = requestingLayer;
		    if (mediaEvent.type == 0) {
			// The entry is registered before the readers are asked, so a reply through writeEntry
			// can find and remove it.
			entries.put(contentId, mediaEvent);
			KeyEvent tokenEntry;
			(tokenEntry = new KeyEvent()).init
			    (mediaEvent.source, true, mediaEvent.layerId, mediaEvent.mode,
			     mediaEvent.type, mediaEvent.index, mediaEvent.tileX,
			     mediaEvent.tileY, mediaEvent.ownerId, null, "");
			for (int i = 0; i < handlers.length; i++) {
			    if (matcher.enabled
				&& (handled = handlers[i].queueRead(tokenEntry, this))) {
				// Move the handler that answered to the front
				if (i != 0) {
				    // The reader that answered is swapped to the front so it is asked first next
				    // time. For example, a hit at index 2 of [A, B, C] gives [C, B, A].
				    CacheReader tempHandler = handlers[0];
				    handlers[0] = handlers[i];
				    handlers[i] = tempHandler;
				}
				break;
			    }
			}
		    } else {
			for (int i = 0; i < handlers.length; i++) {
			    if (matcher.enabled
				&& (handled = handlers[i].tryRead(mediaEvent))) {
				// A direct read succeeded, so the layer's pending request for this type is
				// cleared: geometry for mode 1, texts otherwise.
				if (mediaEvent.mode == 1) {
				    pendingSink.clearGeometryRequest(mediaEvent.type);
				} else {
				    pendingSink.clearTextsRequest(mediaEvent.type);
				}
				break;
			    }
			}
		    }
		    if (!handled) {
			// With no reader answering, the entry is dropped so the queue step below can register
			// it again.
			entries.remove(contentId);
		    }
		    pendingSink = null;
		}
		// The path is queued only when no reader answered, the persistent cache misses, the store
		// is not offline, and it is either not resizing or the layer's slot is not free. The
		// assignment also supplies the bytes for the callback check below.
		if (!handled
		    && (cachedData = remoteStore.get(contentId)) == null
		    && !offline
		    && (!resizing || !session.isSlotFree(mediaEvent.layerId))) {
		    entries.put(contentId, mediaEvent);
		    eventListener.enqueue(contentId, this);
		    // Loading is switched off again in writeEntry once entries is empty.
		    if (progressListener != null) {
			progressListener.setLoading(true);
		    }
		}
	    }
	    if (cachedData != null) {
		callback.enqueue(mediaEvent, cachedData);
		callback.wakeUp();
	    }
	}
    }

    public final void refresh() {
	if (!offline) {
	    eventListener.wakeIfQueued();
	}
    }

    public final void touch(String contentId, int ttl) {
	// Stores a one-byte placeholder under the id with the given ttl.
	remoteStore.put(contentId, new byte[1], ttl);
    }

    /**
     * Completes the in-flight request for contentId. Unless silent or reserved, the bytes go to
     * the memory cache, and to the persistent cache when the layer's slot is free. The callback
     * receives them only if session.isCached accepts the event. A reply with no entry is dropped,
     * but loading still turns off when entries is empty.
     */
    public final void writeEntry(String contentId, byte[] resourceData, boolean silent) {
	KeyEvent mediaEvent;
	if ((mediaEvent = (KeyEvent) entries.remove(contentId)) != null) {
	    if (!silent && !ContentKeys.isReserved(contentId)) {
		localStore.put(contentId, resourceData, 0);
		if (session.isSlotFree(mediaEvent.layerId)) {
		    remoteStore.put(contentId, resourceData, 0);
		}
	    }
	    if (session.isCached(mediaEvent)) {
		callback.enqueue(mediaEvent, resourceData);
		callback.wakeUp();
	    }
	}
	if (entries.size() == 0 && progressListener != null) {
	    progressListener.setLoading(false);
	}
    }

    /**
     * A map file reader's reply: the found bytes, or null when the reader has none.
     */
    public final void writeRecord(KeyEvent mediaEvent, BitStream eventStream, boolean silent) {
	// A null stream is passed on as a null record, which the overload treats as a miss.
	writeRecord(mediaEvent, eventStream == null ? null : new ResponseRecord(eventStream.data), silent);
    }

    public final void writeRecord(KeyEvent mediaEvent, ResponseRecord replyRecord,
				  boolean silent) {
	// A found record enters the memory cache here, even when silent, and then completes its entry.
	if (replyRecord != null) {
	    localStore.put(mediaEvent.getKey(), replyRecord.data, 0);
	    writeEntry(mediaEvent.getKey(), replyRecord.data, silent);
	} else {
	    // On a miss, the type is flagged on the requesting layer when mode is nonzero and the
	    // layers match; the entry is then dropped.
	    if (pendingSink != null && mediaEvent.mode != 0
		&& pendingSink.layer == mediaEvent.layerId) {
		pendingSink.setBit(mediaEvent.type);
	    }
	    entries.remove(mediaEvent.getKey());
	}
    }

    /**
     * Re-queues each listed id that is in flight and still accepted by session.isCached, keyed by
     * the event's own key, then wakes the queue. Listed ids that are no longer accepted are
     * dropped. Null input or offline mode clears every pending entry.
     */
    public final void setNames(String[] contentIds) {
	if (contentIds != null && !offline) {
	    for (int i = 0; i < contentIds.length; i++) {
		KeyEvent mediaEvent = null;
		if ((mediaEvent = (KeyEvent) entries.remove
		     (contentIds[i])) != null
		    && session.isCached(mediaEvent)) {
		    entries.put(mediaEvent.getKey(), mediaEvent);
		    eventListener.enqueue(mediaEvent.getKey(), this);
		}
	    }
	    eventListener.wakeIfQueued();
	} else {
	    synchronized (entries) {
		entries.clear();
	    }
	}
    }
}
