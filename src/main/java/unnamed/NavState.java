package unnamed;

/**
 * The guidance state the route guide keeps for the views and voice listeners: the route followed,
 * the current and next steps, distances (metres), speed, heading, texts and boards. Readers
 * synchronize on it.
 */
public final class NavState {

    /** set once a usable position follows the route */
    public boolean active;
    public boolean paused;
    /** set while the route is guided (not only shown) */
    public boolean guided;
    /** 0 idle, 3 on the route, 4 off the route */
    public int state;
    /** 0 until the guide filled the state for a route */
    public int status;
    /** the route the state belongs to */
    public PositionSource route;
    /** time of the last update */
    public long stamp;
    /** seconds left to the destination */
    public int time;
    /** km/h */
    public int speed;
    /** degrees */
    public int heading;
    /** to the current step (the manoeuvre ahead) */
    public int distance;
    /** to the current step, as the distance announcements count it down */
    public int distanceLeft;
    /** to the step after the current one, or to the destination when there is none */
    public int nextDistance;
    /** from the current step to the step after it */
    public int targetDistance;
    public int unitSystem;
    public ListItem2 currentItem;
    public ListItem2 nextItem;
    public HintItem nextStep;
    public RouteItem routeItem;
    public String primaryText;
    public String secondaryText;
    public boolean forkEdge;
    public boolean hasRoundabout;
    public boolean importantTurn;
    public SequenceTrimmer signSequence;
    public SignBoard boardData;
    public SignBoard laneBoard;
    public boolean hasBoards;
    public boolean hasLane;
    public boolean hasSigns;
    public boolean hasSecondary;
    /** zoom follows the speed */
    public boolean speedFactorOn = true;

    /**
     * The map component that follows this state: the map controller's own, bound to the
     * positioning hub, the voice queue and the settings.
     */
    public final MapView2 createMapView(PlaybackState routing, SoundConductor tracker,
            NavigationSettings settings) {
        // The map view of the settings' route view is reused, not created anew.
        MapView2 view = settings.routeView.mapView;
        // The navigation screen is set up before the view is centred and scaled.
        settings.routeView.navigationScreen.init(settings.routeView);
        // the map starts at the centre and scale the settings kept
        settings.routeView.centerOn(settings.seedB, settings.seedA);
        // The speed factor kept in the settings is used as the starting scale.
        settings.routeView.setScale(settings.speedFactor);
        // The view is attached last, once its centre and scale are set.
        view.attach(this, routing, tracker);
        return view;
    }

    /** Back to no route. */
    public final synchronized void reset() {
        // Synchronized so readers that lock the state never see it half cleared. speed, heading,
        // unitSystem, signSequence, forkEdge, hasRoundabout, importantTurn and speedFactorOn keep
        // their values.
        this.active = false;
        this.paused = false;
        this.guided = false;
        this.state = 0;
        this.status = 0;
        this.route = null;
        this.distance = 0;
        this.distanceLeft = 0;
        this.nextDistance = 0;
        this.targetDistance = 0;
        this.time = 0;
        this.currentItem = null;
        this.nextItem = null;
        this.nextStep = null;
        this.routeItem = null;
        this.primaryText = null;
        this.secondaryText = null;
        this.boardData = null;
        this.laneBoard = null;
        this.hasBoards = false;
        this.hasLane = false;
        this.hasSigns = false;
        this.hasSecondary = false;
        // The stamp is renewed, so the reset counts as the latest update.
        this.stamp = System.currentTimeMillis();
    }
}
