/*
 * Gathers the guidance values for the active route and hands them to the subclass's display in one
 * call. Under the rootView lock, it either copies the latest maneuver state from rootView, when
 * that state is set and belongs to the same route, or falls back to the route's first one or two
 * elements. display runs after the lock is released. isAvailable clears the ticker listener and
 * onShow sets it back to this screen.
 */
package unnamed;

import java.util.Enumeration;

public abstract class TrackingUpdater extends GameScreen {
    /**
     * Ascending distance buckets; the chosen index is the highest one whose value the distance
     * exceeds. For example, 120 falls past 110 and gives index 3, 35 or less gives 0, and anything
     * above 2010 gives 8.
     */
    private short[] distanceThresholds = {0, 35, 60, 110, 210, 510, 1010, 1510, 2010};

    public TrackingUpdater() {
        screenId = 3;
    }

    public final void onShutdown() {
        ListItem2 nextItem = null;
        String blankText = "";
        String blankName = "";
        int unitSystem = 0;
        float speed = 0.0F;
        boolean forkEdge = false;
        int distanceIndex = 0;
        boolean hasRoundabout = false;
        boolean importantTurn = false;
        PositionSource route = game.activeRoute;
        String primaryText;
        String secondaryText;
        ListItem2 currentItem;
        int distance;
        String distanceText;
        synchronized(rootView) {
            // A missing or invalid route shows blank texts and zero values.
            if(route == null || !route.valid) {
                display(blankName, blankText, 0, 0.0F, 0, null, null, null, 0, true, false, false);
                return;
            }
            // rootView's state is used only when its status is nonzero and it refers to this same
            // route.
            if(rootView.status != 0 && rootView.route == route) {
                forkEdge = rootView.forkEdge;
                primaryText = rootView.primaryText;
                secondaryText = rootView.secondaryText;
                currentItem = rootView.currentItem;
                distance = rootView.distance;
                distanceText = getDistanceText(currentItem);
                unitSystem = rootView.unitSystem;
                nextItem = rootView.nextItem;
                // Speed is reported only while routing is active, otherwise 0.
                if(game.routing.isActive())
                    speed = game.routing.speed;
                else
                    speed = 0.0F;
                // Negative distances are made positive so bucketing works on their size.
                if(distance < 0)
                    distance *= -1;
                // Pick the highest threshold the distance exceeds
                for(int index = distanceThresholds.length - 1; index >= 0; index--) {
                    if(distance > distanceThresholds[index]) {
                        distanceIndex = index;
                        break;
                    }
                }
                if(distanceIndex > 8)
                    distanceIndex = 8;
                hasRoundabout = rootView.hasRoundabout;
                importantTurn = rootView.importantTurn;
            } else {
                Enumeration enumeration;
                ListItem2 first;
                // The fallback needs at least one element, since nextElement throws on an empty
                // enumeration. Both texts come from the first road name, and speed and bucket stay
                // 0.
                primaryText = (first = (ListItem2) (enumeration = route.elements()).nextElement()).roadName;
                secondaryText = first.roadName;
                currentItem = first;
                distance = first.distanceMeters;
                distanceText = getDistanceText(first);
                if(enumeration.hasMoreElements()) {
                    nextItem = (ListItem2) enumeration.nextElement();
                }
            }
        }
        // Called after the lock is released.
        display(primaryText, secondaryText, distance, speed, unitSystem, distanceText, currentItem, nextItem, distanceIndex, forkEdge, hasRoundabout, importantTurn);
    }

    public static String getDistanceText(ListItem2 item) {
        // Only items of type 4 or 5 with a positive groupId give text, for example groupId 2 gives
        // "2". Everything else gives null.
        if(item.type == 4 || item.type == 5) {
            if(item.groupId <= 0)
                return null;
            else
                return String.valueOf(item.groupId);
        } else {
            return null;
        }
    }

    public abstract void display(String primaryText, String secondaryText, int distance, float speed, int unitSystem,
                                 String distanceText, ListItem2 currentItem, ListItem2 nextItem, int distanceIndex, boolean forkEdge,
                                 boolean hasRoundabout, boolean importantTurn);

    public final boolean isAvailable() {
        // When labels are shown, zoom is forced to 20 before the screen is reported available.
        if(game.showLabels)
            game.zoom = 20;
        // The ticker listener is cleared here and restored to this screen in onShow.
        ticker.setListener(null);
        return true;
    }

    public final void onShow() {
        ticker.setListener(this);
    }
}
