/*
 * Turns navigation state into the fields a guidance panel draws: figures, heading text, turn and
 * sign icons, sign and lane boards, and lane flags. It also pushes position and zoom into the
 * bookmarks. It registers with the playback hub and the route guide when built, and with the map
 * view in attach. onPosition and refreshCache read navState and mapView without null checks, so
 * attach must run first. update runs the status icon, refreshCache and updateView in that order,
 * and updateView sets ready only when the session's route is the active one.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemRenderer implements PositionListener, RouteListener, GuidanceListener {

    private final Bookmarks bookmarks;
    private final PlaybackState playback;
    private StringTable2 strings;
    private NavState navState;
    private MapView2 mapView;

    private NavigationSettings navigation;

    private StringBuffer textBuffer = new StringBuffer();

    /**
     * Heading last written into label, which is reformatted only when this differs.
     */
    private int lastHeading;
    private int iconType;
    /** The positioning status the icon type was last set from; -1 before the first. */
    private int iconStatus = -1;

    public int zoom;
    public float bearing;

    private int posX;
    private int posY;
    private int quality;
    private int source;

    public boolean ready;
    public boolean paused;

    public String label = " ";
    public String title = " ";

    public Bitmap iconOn;
    public Bitmap iconOff;
    public boolean flagOn = false;
    public boolean flagTwo = false;

    public Bitmap mainIcon;

    public boolean showSigns = false;
    private SequenceTrimmer signSequence = null;
    public Bitmap[] signIcons = null;
    public int iconSize = 0;

    public boolean showBoards = false;
    public SignBoard signBoard = null;
    public SignBoard laneBoard = null;

    /**
     * Session stamp the main icon was last loaded for.
     */
    private long lastStamp;

    public String primaryText;
    public String secondaryText;

    /** speed shown in the panel, km/h */
    public float speed;
    /** height the panel keeps free below the header */
    public int paddingHeight;

    public ItemRenderer(Bookmarks bookmarks, NavigationSettings navigation) {
        this.bookmarks = bookmarks;
        this.navigation = navigation;
        this.strings = navigation.context;
        this.playback = navigation.routing;
        // Starts with the icon code that status 0, 1 and unknown values map to.
        iconType = 4;

        playback.register(this);
        navigation.routeGuide.register(this);
    }

    /**
     * Guidance changed: takes over the figures and rebuilds the panel. The GPS status icon
     * follows the hub's status (searching, fix, lost) whenever it changed.
     */
    public final void update() {
        if (navState == null) {
            return;
        }
        int status = playback.getStatus();
        if (status != iconStatus) {
            iconStatus = status;
            setIconType(status);
        }
        refreshCache();
        updateView();
    }

    public final void attach() {
        navState = navigation.session;
        mapView = navigation.mapView;
        mapView.register(this);
    }

    /**
     * While playback is playing, code 9 overrides the status icon code.
     */
    public final int getStatusCode() {
        if (playback.isPlaying()) {
            return 9;
        }
        return iconType;
    }

    public final boolean isRecentlyActive() {
        // The 10000 ms window means a start 4 s ago gives true and one 12 s ago gives false.
        if (playback.hasRecentStart() && System.currentTimeMillis() - playback.startTime < 10000L) {
            return true;
        }
        return false;
    }

    public final void onPosition(int x, int y, float bearingValue, short zoomValue, short qualityValue, byte sourceValue) {
        synchronized (this) {
            quality = qualityValue;
            source = sourceValue;
            bearing = bearingValue;

            // Fixes that fail the validity check leave position and zoom untouched.
            if (RecordBase.isValid(source, quality)) {
                // During live guidance the fix is dropped, because refreshCache takes the position
                // from the map view instead.
                if (!navState.paused && navState.state == 3 && navState.guided &&
                    !playback.isPlaying() && navigation.routeMode != 1) {
                    return;
                }
                posX = x;
                posY = y;
                // The fourth slot is the heading (PositionListener), not a zoom: a fix outside
                // live guidance moves the map and keeps its zoom.
                zoom = 0;
                bookmarks.update(posX, posY, zoom);
            }
        }
    }

    public final void setIconType(int newIconType) {
        // Status 0 or 1 maps to icon code 4, status 2 to 5 and status 3 to 6, and anything else
        // falls back to 4. Every call refreshes the bookmarks' map view.
        switch (newIconType) {
            case 0:
            case 1:
                iconType = 4;
                break;
            case 2:
                iconType = 5;
                break;
            case 3:
                iconType = 6;
                break;
            default:
                iconType = 4;
                break;
        }
        bookmarks.mapView.refresh();
    }

    public final synchronized void refreshCache() {
        // Figures are copied only while the session is in state 3 and not paused, so otherwise the
        // last values stay.
        if (!navState.paused && navState.state == 3) {
            bookmarks.setDistance(navState.distance);
            bookmarks.setTime(navState.time);
            bookmarks.setSpeed(navState.speed);
            speed = navState.speed;
            bookmarks.setHeading(navState.heading);
            primaryText = navState.primaryText;
            secondaryText = navState.secondaryText;
            boolean isPlaying = playback.isPlaying();

            if (navState.guided && !isPlaying && navigation.routeMode != 1) {
                // Under live guidance, zoom is the map view's level when the speed factor is on,
                // and the playback's saved value otherwise.
                zoom = navState.speedFactorOn ? mapView.zoomLevel : playback.savedValue;
                posX = mapView.posX;
                posY = mapView.posY;
                bookmarks.update(posX, posY, zoom);
            }
        }
    }

    public final void updateView() {
        // On a route mismatch only ready is cleared, and every other field keeps its previous
        // value.
        if (navigation.activeRoute != navState.route) {
            ready = false;
            return;
        }

        RouteItem routeItem;
        boolean isPaused;
        long stamp;
        SequenceTrimmer signSeq;
        SignBoard boardBox;
        SignBoard laneBox;
        boolean hasSigns;
        boolean hasBoards;
        boolean hasLane;
        boolean hasSecond;

        // All session fields are read under the session's lock so they form one consistent
        // snapshot, and bitmap loading then happens outside the lock.
        synchronized (navState) {
            routeItem = navState.routeItem;
            isPaused = navState.paused;
            stamp = navState.stamp;

            TextFormatter formatter = TextFormatter.getInstance();
            title = formatter.format(navState.heading);

            if (lastHeading != navState.heading) {
                textBuffer.setLength(0);
                formatter.formatInto(navState.heading, textBuffer, false);
                label = textBuffer.toString();
                lastHeading = navState.heading;
            }

            signSeq = navState.signSequence;
            boardBox = navState.boardData;
            laneBox = navState.laneBoard;
            hasSigns = navState.hasSigns;
            hasBoards = navState.hasBoards;
            hasLane = navState.hasLane;
            hasSecond = navState.hasSecondary;
        }

        paused = isPaused;

        // The main icon is reloaded only on a new stamp: icon 17 while paused, or the turn icon
        // for the route item.
        if (lastStamp != stamp) {
            lastStamp = stamp;
            if (isPaused) {
                mainIcon = ResourceFactory.getInstance().loadBitmap(strings.getIconName(17));
            } else {
                mainIcon = ResourceFactory.getInstance().loadBitmap(strings.getTurnName(routeItem));
            }
        }

        // Build sign icons
        if (hasSigns) {
            // Sign bitmaps are rebuilt only when a different sequence object arrives, and a null
            // image leaves a null slot in signIcons.
            if (signSequence != signSeq) {
                signSequence = signSeq;
                Image[] images = StringTable2.buildImages(signSequence, iconSize);
                signIcons = new Bitmap[images.length];
                for (int i = 0; i < signSequence.length; i++) {
                    if (images[i] != null) {
                        signIcons[i] = ResourceFactory.getInstance().createBitmap(images[i]);
                    }
                }
            }
            showSigns = true;
        } else {
            showSigns = false;
        }

        // Handle board/lane data
        if (hasBoards) {
            // When hasBoards is false the boards keep their old references, and only showBoards
            // turns off.
            if (signBoard != boardBox) {
                signBoard = boardBox;
            }
            if (laneBoard != laneBox) {
                laneBoard = laneBox;
            }
            showBoards = true;
        } else {
            showBoards = false;
        }

        // Reset lane flags
        if (flagOn && !hasLane) {
            flagOn = false;
        }
        if (flagTwo && !hasSecond) {
            flagTwo = false;
        }

        // Load lane icons
        if (!isPaused) {
            // Flags are only raised while not paused. Each lane icon is created once, on first
            // need, and then reused.
            if (hasLane && flagOn != hasLane) {
                flagOn = hasLane;
                if (iconOn == null) {
                    iconOn = ResourceFactory.getInstance().createBitmap(strings.getLaneIcon(0));
                }
            }
            if (hasSecond && flagTwo != hasSecond) {
                flagTwo = hasSecond;
                if (iconOff == null) {
                    iconOff = ResourceFactory.getInstance().createBitmap(strings.getLaneIcon(1));
                }
            }
        }

        ready = true;
    }
}
