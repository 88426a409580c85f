// Stand-in for JSR-179 javax.microedition.location.LandmarkStore: the phone's stores come from the file named by the system property location.landmarks.
package javax.microedition.location;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's landmark stores, kept in memory for the life of the JVM: the default store and the
 * named stores, first those of the file named by the system property {@code location.landmarks},
 * then those createLandmarkStore makes. The file has one landmark per line,
 * {@code store | name | latitude longitude} (decimal degrees; an empty store is the default
 * store); text after {@code #} is a comment. With no property the stores start empty; an
 * unreadable file or a malformed line is reported and the rest of the file left out. Changes are
 * not written back. Nothing defines categories.
 */
public class LandmarkStore {
    private static final LandmarkStore DEFAULT_STORE = new LandmarkStore();
    private static final Map<String, LandmarkStore> NAMED_STORES = new LinkedHashMap<String, LandmarkStore>();

    private final List<Landmark> landmarks = new ArrayList<Landmark>();

    static {
        String path = System.getProperty("location.landmarks");
        int number = 0;
        try {
            for (String line : path == null ? new ArrayList<String>()
                    : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                number++;
                String[] columns = line.replaceFirst("#.*", "").split("\\|");
                if (columns.length == 1 && columns[0].trim().isEmpty()) {
                    continue;
                }
                String[] position = columns[columns.length - 1].trim().split("\\s+");
                if (columns.length != 3 || position.length != 2 || columns[1].trim().isEmpty()) {
                    throw new IllegalArgumentException("expected: store | name | latitude longitude");
                }
                String store = columns[0].trim();
                if (!store.isEmpty() && !NAMED_STORES.containsKey(store)) {
                    NAMED_STORES.put(store, new LandmarkStore());
                }
                (store.isEmpty() ? DEFAULT_STORE : NAMED_STORES.get(store)).landmarks.add(new Landmark(
                        columns[1].trim(), null, new QualifiedCoordinates(Double.parseDouble(position[0]),
                        Double.parseDouble(position[1]), Float.NaN, Float.NaN, Float.NaN), null));
            }
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("location.landmarks: " + path + " line " + number + ": " + e);
        }
    }

    private LandmarkStore() {
    }

    /** @return the default store for a null name, the named store, or null when there is no such store */
    public static synchronized LandmarkStore getInstance(String storeName) {
        return storeName == null ? DEFAULT_STORE : NAMED_STORES.get(storeName);
    }

    /**
     * Creates an empty named store.
     *
     * @throws IllegalArgumentException when a store of that name exists
     */
    public static synchronized void createLandmarkStore(String storeName) throws IOException, LandmarkException {
        if (storeName == null) {
            throw new NullPointerException("storeName");
        }
        if (NAMED_STORES.containsKey(storeName)) {
            throw new IllegalArgumentException("store exists: " + storeName);
        }
        NAMED_STORES.put(storeName, new LandmarkStore());
    }

    /** @return the names of the named stores in the order they were created, or null when there are none */
    public static synchronized String[] listLandmarkStores() throws IOException {
        return NAMED_STORES.isEmpty() ? null : NAMED_STORES.keySet().toArray(new String[0]);
    }

    /**
     * Adds the landmark, or does nothing when this store already holds it.
     *
     * @param category must be null: the store has no categories
     * @throws IllegalArgumentException for a non-null category
     */
    public synchronized void addLandmark(Landmark landmark, String category) throws IOException {
        if (landmark == null) {
            throw new NullPointerException("landmark");
        }
        if (category != null) {
            throw new IllegalArgumentException("no such category: " + category);
        }
        if (!landmarks.contains(landmark)) {
            landmarks.add(landmark);
        }
    }

    /** @throws LandmarkException if this store does not hold the landmark */
    public synchronized void deleteLandmark(Landmark landmark) throws IOException, LandmarkException {
        if (landmark == null) {
            throw new NullPointerException("landmark");
        }
        if (!landmarks.remove(landmark)) {
            throw new LandmarkException("landmark is not in this store");
        }
    }

    /** @return all landmarks, or null when the store is empty */
    public Enumeration<Landmark> getLandmarks() throws IOException {
        return getLandmarks(null, null);
    }

    /**
     * @param category null for any category; no landmark is in a category here
     * @param name null for any name, otherwise the exact name
     * @return the matching landmarks in the order they were added, or null when none match
     */
    public synchronized Enumeration<Landmark> getLandmarks(String category, String name) throws IOException {
        if (category != null) {
            return null;
        }
        List<Landmark> matches = new ArrayList<Landmark>();
        for (Landmark landmark : landmarks) {
            if (name == null || name.equals(landmark.getName())) {
                matches.add(landmark);
            }
        }
        return matches.isEmpty() ? null : Collections.enumeration(matches);
    }
}
