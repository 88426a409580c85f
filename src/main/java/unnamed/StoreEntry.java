package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.location.Landmark;
import javax.microedition.location.LandmarkException;
import javax.microedition.location.LandmarkStore;
import javax.microedition.location.QualifiedCoordinates;

/**
 * One of the phone's landmark stores shown as a place list: every landmark with a position
 * becomes a row (its name and position), and removing a row deletes the landmark from the store.
 */
public final class StoreEntry extends EntryList {
    private final LandmarkStore store;
    /**
     * The landmark of each row, at the row's index.
     */
    private final Vector landmarks = new Vector();

    public StoreEntry(String name, LandmarkStore store) throws IOException {
        super(new Vector(), name, false);
        this.store = store;
        Enumeration all = store.getLandmarks();
        // i counts every landmark, including skipped ones. A row's number is therefore the
        // landmark's place in the store's enumeration, not the row index.
        for (int i = 0; all != null && all.hasMoreElements(); i++) {
            Landmark landmark = (Landmark) all.nextElement();
            QualifiedCoordinates coordinates = landmark.getQualifiedCoordinates();
            if (coordinates == null) {
                // Landmarks without a position are not listed.
                continue;
            }
            ContactEntry row = new ContactEntry((byte) 0, i, landmark.getName(), "",
                    CoordinateUtil.toFixed(coordinates.getLatitude()),
                    CoordinateUtil.toFixed(coordinates.getLongitude()), null);
            // entries and landmarks are parallel lists. They must be added to and removed from
            // together so the indexes keep matching.
            entries.addElement(row);
            landmarks.addElement(landmark);
        }
    }

    /**
     * A store is worth listing when it holds at least one place.
     */
    public final boolean isValid() {
        return !busy && entries.size() > 0;
    }

    /**
     * Deletes the row's landmark from the store; true when it was removed.
     */
    public final synchronized boolean removeEntry(ImageCarrier entry) {
        int index = entries.indexOf(entry);
        if (index < 0) {
            return false;
        }
        try {
            // If the store refuses the delete, the row is kept.
            store.deleteLandmark((Landmark) landmarks.elementAt(index));
        } catch (IOException e) {
            return false;
        } catch (LandmarkException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        }
        // The row leaves both lists only after the store delete succeeded.
        entries.removeElementAt(index);
        landmarks.removeElementAt(index);
        return true;
    }
}
