/*
 * Decides when to queue sound markers while a route is followed. Each update checks the tracker
 * for a new current item, rebuilds the distance-step table from the unit system and enabled-step
 * flags, and claims the largest unused step within the remaining distance. That step, the item
 * type and the speed give a trigger distance at which the prepared marker is queued and the next
 * one is prepared. A separate end marker plays once near the end of the last item.
 */
package unnamed;

public final class DistanceMarkerLayer extends Layout implements GuidanceListener {
    private NavState tracker;
    private RecordBase zoomSource;
    private boolean wantMarker = false;
    private boolean markerShown = false;
    private boolean exhausted = false;
    private ListItem2 currentItem;
    private ListItem2 nextItem;
    private int distanceLeft;
    private int targetDistance;
    private float speed;
    private int mode;
    private int markerDistance = -1;
    private boolean dirty = false;
    private Marker marker;
    private static final int[] distanceSteps = new int[]{0, 100, 200, 500, 1000, 2000};
    /**
     * Alternative step tables chosen by Config.unitSystem; the last two tables differ only in
     * their second and third entries.
     */
    private static final int[] walkSteps = new int[]{0, 91, 182, 402, 803, 1609};
    private static final int[] carSteps = new int[]{0, 61, 152, 402, 803, 1609};
    /**
     * Filled by rebuildLevels, which must run before claimLevel or levelFor read the entries;
     * every step table has the same six entries.
     */
    private DistanceLevel[] levels = new DistanceLevel[DistanceMarkerLayer.distanceSteps.length];

    /**
     * Starts from the current unit system so update rebuilds levels only on a real change.
     */
    public DistanceMarkerLayer(SoundConductor engine, NavState tracker, RecordBase zoomSource) {
        super(engine);
        this.tracker = tracker;
        this.zoomSource = zoomSource;
        mode = BaseScreen.game.unitSystem;
        BaseScreen.game.mapView.register(this);
    }

    /**
     * Does nothing unless the tracker state is 3. A change of current item resets the marker flags
     * and rebuilds the levels, which makes every step unused again.
     */
    public final void update() {
        if (tracker.state != 3) {
            return;
        }

        boolean trackChanged = false;
        if (currentItem != tracker.currentItem) {
            currentItem = tracker.currentItem;
            nextItem = tracker.nextItem;
            targetDistance = tracker.targetDistance;
            dirty = true;
            trackChanged = true;
            wantMarker = false;
            markerShown = false;
            rebuildLevels();
        }

        // The end marker is wanted only when the tracker has no next item and nextDistance is
        // under 50.
        if (tracker.nextItem == null && tracker.nextDistance < 50) {
            wantMarker = true;
        } else {
            wantMarker = false;
        }

        if (BaseScreen.game.unitSystem != mode) {
            mode = BaseScreen.game.unitSystem;
            rebuildLevels();
            dirty = true;
        }

        distanceLeft = tracker.distanceLeft;
        speed = zoomSource.speedKmh;

        // Queued before any distance marker, so on a new item the endOfTurnSignal marker comes
        // first.
        if (trackChanged) {
            listener.enqueue(endOfTurnSignal());
        }

        if (dirty) {
            marker = createMarker();
            dirty = false;
        }

        // markerShown limits the end marker to one per current item; only a new item clears it.
        if (wantMarker && !markerShown) {
            Marker endMarker = playSound(3, null, 0, null, 0, 0);
            wantMarker = false;
            markerShown = true;
            listener.enqueue(endMarker);
        }

        // Once the remaining distance reaches the trigger, the marker is queued only if the drop
        // below the trigger is at most 50, so a larger jump skips it. Either way the step is
        // spent, and a new marker is prepared on the next update unless the step just used was the
        // last.
        if (hasMarker()) {
            if (isMarkerClose()) {
                listener.enqueue(marker);
            }

            if (!exhausted) {
                dirty = true;
            } else {
                markerDistance = -1;
            }
        }
    }

    private Marker createMarker() {
        Marker marker = null;
        int level = claimLevel();
        // The zero step is the last one; claimLevel returns -1 when nothing is left.
        exhausted = level <= 0;

        if (exhausted && nextItem == null && !wantMarker) {
            markerDistance = -1;
            return null;
        }

        int nextDist = 0;
        boolean point = false;

        if (nextItem != null && levels != null && targetDistance < levels[2].distance) {
            nextDist = levelFor(targetDistance);
            point = true;
        }

        if (point) {
            marker = playSound(1, currentItem, level, nextItem, nextDist, 0);
        } else {
            marker = playSound(1, currentItem, level, null, 0, 0);
        }

        if (marker != null) {
            markerDistance = computeSpacing(marker.distance, level, speed);
        }

        return marker;
    }

    /**
     * Starts from the step (10 for the zero step), then adds a type-based margin and the marker's
     * distance scaled by speed. Example: step 200, type 0, marker distance 30 and a scale of 2
     * give 200 + 100 + 60 = 360.
     */
    private int computeSpacing(int markerDist, int level, float speed) {
        int spacing = level;
        if (level == 0) {
            spacing = 10;
        }

        if (currentItem == null) {
            return spacing;
        }

        float scale = CoordinateUtil.scale(speed);
        switch (currentItem.type) {
            case 0:
            case 24:
            case 25:
                spacing += 100;
                break;
            default:
                spacing += (int) (10.0F + 2.0F * scale);
        }

        spacing = (int) (spacing + markerDist * scale);
        return spacing;
    }

    private boolean isMarkerClose() {
        return markerDistance - distanceLeft <= 50;
    }

    private boolean hasMarker() {
        if (markerDistance == -1) {
            return false;
        }
        return distanceLeft <= markerDistance;
    }

    // Bit i of the settings flags enables the i-th distance step.
    private void rebuildLevels() {
        int[] steps = null;
        if (mode == 0) {
            steps = distanceSteps;
        } else if (mode == 1) {
            steps = walkSteps;
        } else {
            steps = carSteps;
        }

        int flags = NavigationSettings.getInstance().flags;
        for (int i = 0; i < steps.length; i++) {
            // A disabled step gets distance -1, which claimLevel and levelFor skip; for example,
            // flags 5 in mode 0 enable only the steps 0 and 200.
            if ((flags >> i & 1) == 1) {
                levels[i] = new DistanceLevel(this, steps[i]);
            } else {
                levels[i] = new DistanceLevel(this, -1);
            }
        }
    }

    /**
     * Scans from the largest step down and marks the one it returns as used, so each step fires
     * once per item. Example in mode 0 with all steps on and 750 left: 2000 and 1000 are too far,
     * so 500 is claimed, then 200 on the next call.
     */
    private int claimLevel() {
        if (levels == null) {
            return -1;
        }
        for (int i = levels.length - 1; i >= 0; i--) {
            if (!levels[i].used && distanceLeft >= levels[i].distance && levels[i].distance != -1) {
                levels[i].used = true;
                return levels[i].distance;
            }
        }
        return -1;
    }

    /**
     * Same search as claimLevel but read-only: returns the largest enabled step at or below
     * maxDist without marking it.
     */
    private int levelFor(int maxDist) {
        if (levels == null) {
            return -1;
        }
        for (int i = levels.length - 1; i >= 0; i--) {
            if (maxDist >= levels[i].distance && levels[i].distance != -1) {
                return levels[i].distance;
            }
        }
        return -1;
    }
}
