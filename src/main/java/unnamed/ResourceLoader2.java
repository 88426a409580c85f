/*
 * Loads the images a layout request refers to, taking hits from the image cache first. It posts
 * file URLs and single images to their own download handlers and sends the remaining remote images
 * as one batch request. Finished downloads come back through loadResources for batches or
 * loadResource for single images, which cache them and advance the shared LoadState. Once cancel
 * is called, new loads are not started and the loading flag is no longer cleared by completions.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceLoader2 {
    private final LayoutContext request;
    private final boolean reload;
    private final LoadContext context;
    public final LoadState state;
    private final TaskQueue3 queue;
    private boolean cancelled;


    public ResourceLoader2(LoadContext loadContext, LayoutContext layoutRequest, boolean reloadFlag) {
        this.context = loadContext;
        this.queue = loadContext.queue;
        this.request = layoutRequest;
        this.reload = reloadFlag;
        this.state = new LoadState();
    }


    public final String getName() {
        return request.pageName;
    }

    /** The page to go back to (the history's previous page), or null when there is none. */
    public final String getNextName() {
        return context.history.back();
    }


    public final void load() {
        // A deferred request runs loadNow later on the queue or a new thread. Otherwise the
        // request itself is submitted as a WrapperTask first.
        if (request.deferred) {
            // Run loadNow asynchronously
            post(new Runnable() {
                private final ResourceLoader2 loader;
                {loader = ResourceLoader2.this;}
                public final void run() {
                    loader.loadNow();
                }
            });
            return;
        }
        state.loading = true;
        submit(new WrapperTask(this, state, request, null));
    }


    public final void loadNow() {
        // The cancel check runs first so a deferred run queued before cancel does no work.
        if (cancelled) {
            return;
        }

        context.prepare(request, reload);

        Vector entries = request.annotations;
        boolean anyCached = false;
        int pending = 0;
        ImageCache cache = context.imageCache;
        ArrayList batch = new ArrayList(entries.size());

        for (Enumeration iterator = entries.elements(); iterator.hasMoreElements();) {
            ImageEntry entry = (ImageEntry)iterator.nextElement();
            // Entries that already hold an image are skipped, and cache hits are filled in without
            // any download.
            if (entry.image != null) {
                continue;
            }

            Image cached = cache.getImage(entry.url);
            if (cached != null) {
                entry.setImage(cached);
                anyCached = true;
                continue;
            }

            if (entry.url.startsWith("file:///")) {
                post(new ImageDownloadHandler(this, entry));
            } else {
                batch.add(entry);
            }
        }

        // Cached images can be shown at once, so the loading flag is cleared before any download
        // ends.
        if (anyCached) {
            context.setLoading(false);
        }

        // The total counts only batched entries. Example: 3 remote entries give one batch and a
        // total of 3. File-URL entries posted above are not counted.
        if ((pending = batch.size) == 1) {
            // Load the single image on its own
            post(new ImageDownloadHandler(this, (ImageEntry)batch.get(0)));
        } else if (pending > 0) {
            // Load the images as one batch
            ImageEntry[] batchEntries = new ImageEntry[pending];
            batch.toArray(batchEntries);
            String baseUrl = (String)context.getProperty("base_url");
            submit(new ImageBatchRequest(this, baseUrl, LoadContext.getDefaultSettings(), batchEntries));
        }

        state.setTotal(pending);
        state.loading = false;
        context.setLoading(false);
    }


    /**
     * Batch results: entries with an image are cached and counted, and each entry that came back
     * empty is retried with its own download.
     */
    public final void loadResources(ImageEntry[] images) {
        ImageCache cache = context.imageCache;
        int len = images.length;
        for (int index=0; index < len; ++index) {
            ImageEntry entry = images[index];
            if (entry.image != null) {
                cache.putImage(entry);
                state.advance(1);
            } else {
                // Load this image on its own
                post(new ImageDownloadHandler(this, entry));
            }
        }

        if (!cancelled) {
            context.setLoading(false);
        }
    }


    public final void loadResource(ImageEntry entry) {
        if (entry.image != null) {
            // Store the loaded image in the cache
            context.imageCache.putImage(entry);
        }
        // Progress advances even when the image is null, so a failed download still counts toward
        // the total.
        state.advance(1);
        if (!cancelled) {
            context.setLoading(false);
        }
    }


    public final void submit(HttpFetchTask task) {
        // HTTP tasks use the queue only when it has room. All other tasks are wrapped in a
        // ResourceLoader and posted.
        if (!cancelled) {
            // Submit to the queue for processing
            if (task.isHttp() && queue != null && queue.hasCapacity()) {
                queue.enqueueRequest(task);
            // Otherwise run it through a ResourceLoader
            } else {
                post(new ResourceLoader(task));
            }
        }
    }


    public final void post(Runnable runnable) {
        // Without a queue, each runnable gets its own thread, so posted work can run in parallel.
        if (queue == null) {
            // No queue: run on a new thread
            (new Thread(runnable)).start();
        } else {
            // Post in the work queue
            queue.enqueue(runnable);
        }
    }


    public final synchronized void cancel() {
        cancelled = true;
    }

}
