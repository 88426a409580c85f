/*
 * Position record that snapshots its inherited latitude, longitude, start time, flags and accuracy
 * when save() installs the RouteTracker, and copies them back when pause() or resume() stops it.
 * While the RouteTracker is active, write() stores the snapshot instead of the live fields.
 * resume() also calls startPlayback() if save() found another tracker already running.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;

public final class PlaybackState extends RecordBase
{
    /**
     * Set by save() when a tracker was already active; resume() then calls startPlayback() and
     * clears it.
     */
    public boolean restartPending = false;
    /** Zoom level guidance applies when the speed factor is off; 0 keeps the map's own zoom. */
    public int savedValue;

    private StringTable2 strings;
    
    private int savedLatitude;
    private int savedLongitude;
    private long savedTime;
    /**
     * Starts at -1, so restore() before any save() sets flags to -1 and position and time to zero.
     */
    private short savedFlags = -1;
    private byte savedAccuracy;

    public PlaybackState(final Store store, final PermissionChecker permissions,
            final StringTable2 strings) {

        super(store, permissions);
        
        this.strings = strings;
    }

    public final synchronized String getLabel() {
        
        if (this.icon == null) {
            return null;
        } else {
            // Returns null when there is no icon; otherwise the icon code is mapped by the
            // overload below.
            return this.getLabel(icon.getCode());
        }
    }

    /**
     * Only codes 1 to 3 have a label; any other code gives null.
     */
    public final String getLabel(final int pos) {
        switch (pos) {
        case 1:
            return strings.getString((short) 585);
        case 2:
            return strings.getString((short) 587);
        case 3:
            return strings.getString((short) 584);
        default:
            return null;
        }
    }

    public final SavedPlace toRecord() {
        
        // Built from the current fields, not the snapshot, with empty strings as the first two
        // arguments.
        return new SavedPlace("", "", this.latitude, this.longitude, this.flags);
    }

    /**
     * Entry 1 uses its own layout: the entry id, then time, latitude and longitude. All other
     * entries use the base format.
     */
    public final synchronized void write(final int entry, final DataOutput dataOutput)
        throws IOException
    {
        if (entry != 1) {
            super.write(entry, dataOutput);
        } else {
            
            dataOutput.writeInt(entry);
            
            int entryLatitude, entryLongitude;
            long entryTime;
            
            // While the RouteTracker is active, the values taken by save() are written, not the
            // live fields.
            boolean isPlaying = this.isPlaying();
            
            if (isPlaying) {
                
                entryLatitude = this.savedLatitude;
                entryLongitude = this.savedLongitude;
                entryTime = this.savedTime;
            } else {
                
                entryLatitude = this.latitude;
                entryLongitude = this.longitude;
                entryTime = this.startTime;
            }
            
            // Write zeros for a negative time or in state 3
            if (entryTime < 0 || this.state == 3) {
                
                // Example: a time of -5 writes 0, 0, 0; the int zero is widened to the long time.
                entryTime = entryLongitude = entryLatitude = 0;
            }
            
            dataOutput.writeLong(entryTime);
            dataOutput.writeInt(entryLatitude);
            dataOutput.writeInt(entryLongitude);
        }
    }

    /**
     * True only for a RouteTracker; null or any other tracker type counts as not playing.
     */
    public final synchronized boolean isPlaying() {
        
        boolean isPlaying;
        
        if (this.tracker == null) {
            
            isPlaying = false;
        } else if (this.tracker instanceof RouteTracker) {
            
            isPlaying = true;
        } else {
            
            isPlaying = false;
        }
        
        return isPlaying;
    }

    public final void save() {
        
        synchronized (this) {
            
            if (this.tracker != null) {
                
                this.restartPending = true;
                
                this.stopTracking();
            }
            
            this.savedLatitude = this.latitude;
            this.savedLongitude = this.longitude;
            this.savedTime = this.startTime;
            this.savedFlags = this.flags;
            this.savedAccuracy = this.accuracy;

            // The snapshot must be taken before this line, because once the RouteTracker is set,
            // isPlaying() turns true and write() reads the snapshot.
            this.tracker = RouteTracker.getInstance();
            this.tracker.onAccept();
        }
    }

    public final synchronized void resume() {
        
        // pause() and resume() differ only in the restart flag given to the shared RouteTracker
        // and in the optional startPlayback().
        RouteTracker.getInstance().setRestart(true);
        
        this.stopAndRestore();
        
        if (this.restartPending) {
            
            this.startPlayback();
        }
        
        // Cleared even when nothing was playing, so a later resume() does not restart playback.
        this.restartPending = false;
    }

    public final synchronized void pause() {
        
        RouteTracker.getInstance().setRestart(false);
        
        this.stopAndRestore();
    }

    private synchronized void stopAndRestore() {
        
        // Acts only while a RouteTracker is active; otherwise the current fields are kept.
        if (this.isPlaying()) {
            
            this.stopTracking();
            this.restore();
        }
    }

    public final synchronized void restore() {
        
        this.latitude = this.savedLatitude;
        this.longitude = this.savedLongitude;
        this.startTime = this.savedTime;
        this.flags = this.savedFlags;
        this.accuracy = this.savedAccuracy;
    }
}
