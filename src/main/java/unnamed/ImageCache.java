package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Two independent caches under separate locks: a name-to-image table with least-recently-used
 * eviction, and an ordered list of named items.
 */
public final class ImageCache {

    private ArrayList entries;
    private Hashtable imageMap;

    public ImageCache(int initialCapacity) {
        imageMap = new Hashtable(initialCapacity);
        entries = new ArrayList(initialCapacity);
    }

    /**
     * Stores an image entry in the cache keyed by its name.
     * If free memory drops below 200KB, evicts the least recently used entry.
     */
    public final void putImage(ImageEntry entry) {
        synchronized (imageMap) {
            // Only one entry is evicted per insert, and only when free memory is under 200000
            // bytes. The new entry is stored anyway.
            if (Runtime.getRuntime().freeMemory() < 200000L) {
                evictOldest();
            }
            imageMap.put(entry.url, entry);
        }
    }

    /**
     * Evicts the image entry with the oldest lastUsed timestamp.
     */
    private void evictOldest() {
        // Linear scan run under the imageMap lock held by putImage. Ties keep the first entry
        // found.
        Enumeration enumeration = imageMap.elements();
        ImageEntry oldest = null;
        long oldestTime = Long.MAX_VALUE;

        while (enumeration.hasMoreElements()) {
            ImageEntry entry;
            if ((entry = (ImageEntry) enumeration.nextElement()).lastUsed < oldestTime) {
                oldest = entry;
                oldestTime = entry.lastUsed;
            }
        }

        if (oldest != null) {
            imageMap.remove(oldest.url);
        }
    }

    /**
     * Retrieves a cached image by name, or null if not found.
     */
    public final Image getImage(String name) {
        ImageEntry entry = null;
        synchronized (imageMap) {
            entry = (ImageEntry) imageMap.get(name);
        }
        if (entry != null) {
            // The timestamp is updated outside the lock, so eviction may see a slightly older
            // value.
            entry.lastUsed = System.currentTimeMillis();
            return entry.image;
        }
        return null;
    }

    /**
     * Replaces the entry with the same name, or appends it; drops the first
     * entry when free memory is low.
     */
    public final void putEntry(NamedItem entry) {
        synchronized (entries) {
            for (int i = 0; i < entries.size; i++) {
                if (((NamedItem) entries.get(i)).getKey().equals(entry.getKey())) {
                    entries.set(i, entry);
                    return;
                }
            }
            // A new name evicts the oldest inserted item, at index 0, only when memory is low.
            // Replacing an existing name never evicts.
            if (Runtime.getRuntime().freeMemory() <= 200000L && entries.size != 0) {
                entries.remove(0);
            }
            entries.add(entry);
        }
    }

    /**
     * Finds an entry by name, or null if not found.
     */
    public final NamedItem findEntry(String name) {
        synchronized (entries) {
            for (int i = 0; i < entries.size; i++) {
                if (name.equals(((NamedItem) entries.get(i)).getKey())) {
                    return (NamedItem) entries.get(i);
                }
            }
            return null;
        }
    }
}
