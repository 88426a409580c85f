package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;

import wmmg.MIDletBoot;

/**
 * Global settings singleton. The constructor loads persisted fields through readField, picks a
 * language, and opens the image cache. readField and writeField exchange one field per numeric id,
 * and OPTION_CODES lists the ids in use.
 */
public final class NavigationSettings {

    // singleton instance; created via create(...), never changes afterwards
    private static NavigationSettings instance;

    // returns the global settings singleton; may still be null if not yet created
    public static NavigationSettings getInstance() {
        return instance;
    }

    // creates the one settings instance when none exists yet; subsequent calls return it
    public static NavigationSettings create(StringTable2 context,
                                            HttpConnector store,
                                            MIDletBoot midlet,
                                            Store settingsStore,
                                            ByteStore storage) {
        // Only the first call's arguments are used; later calls return the existing instance and
        // ignore their arguments.
        if (instance == null) {
            instance = new NavigationSettings(context, store, midlet, settingsStore, storage);
        }
        return instance;
    }

    // private constructor used only via create(...)
    private NavigationSettings(StringTable2 context,
                               HttpConnector store,
                               MIDletBoot midlet,
                               Store settingsStore,
                               ByteStore storage) {
        this.sentOnce = false;
        this.noteSet = false;
        this.changed = false;
        this.addressOnly = false;
        this.selectedOption = null;
        // -2 means there is no pending selection to resolve. readField id 48 can replace it, and
        // resolveSelectedOption resets it to -2.
        this.pendingId = -2;
        this.enabled = true;
        this.mode = 0;
        this.stepIndex = 0;
        this.seedA = 583086881;
        this.seedB = 27385917;
        this.speedFactor = 24000D;
        this.speedMode = 2;
        this.autoRoute = true;
        this.phase = 0;
        this.retryDelay = 15;
        this.label = "";
        this.hint = "";
        this.flagged = false;
        this.unitSystem = -1;
        this.voiceMode = 0;
        this.nameIndex = 2;
        this.routeNames = (new String[] {
            "route_costB", "route_costA", "route_costC"
        });
        this.tollMode = 0;
        this.fallbackIndex = 1;
        this.highwayMode = 0;
        this.showRoute = true;
        this.timeoutMs = 600000;
        this.showTraffic = true;
        this.useCache = true;
        this.autoReroute = true;
        this.flags = 63;
        this.showPoi = true;
        this.showTolls = true;
        this.sessionKey = "";
        // -1 marks "not loaded"; after loading, the constructor replaces it with the language's
        // routeCostId.
        this.preferredCost = -1;
        this.lastPointFixed = false;
        this.zoom = 2;
        this.showLabels = true;
        this.cacheLimit = 1;
        this.state = 6;
        this.defaultZoom = 1;
        this.contactsState = CONTACTS_LOADING;
        this.nameFormat = 4;
        this.useNickname = true;
        this.showHints = true;
        this.showAlerts = true;
        // -1 until some caller records an update time; it is passed unchanged into every
        // LocationRequest.
        this.lastUpdate = -1L;
        this.waypoint = null;
        this.options = null;
        this.optionSource = null;
        this.cache = null;
        // Recent items are capped at 5 by addRecent and removeRecent, which match this initial
        // capacity.
        this.recentItems = new ArrayList(5);
        this.showTollsFlag = true;
        this.stepSize = 10;
        this.reroute = true;
        this.pendingVersion = -1;
        this.context = context;
        this.store = store;
        this.midlet = midlet;
        // load available languages
        this.availableLanguages = loadEnglishLanguages();
        // create standard app objects
        this.routing = new PlaybackState(settingsStore, midlet.getNavigator(), this.context);
        this.routeGuide = new RouteGuide(this.routing, settingsStore);
        this.routeView = new Bookmarks(this.context, this);

        // Fills fields from persisted data through readField, so anything set above is only a
        // default that loading may overwrite.
        storage.load(this);
        this.guidance = storage.loadUserRights();

        // try to set the language based on locale etc
        Language oldLanguage = this.language;
        // Runs after loading so that a language restored by readField id 4 is kept rather than
        // replaced by the locale.
        chooseLanguage(midlet);

        // This local shadows the field of the same name. It only drives the unitSystem derivation
        // below.
        boolean changed = this.unitSystem == -1;
        // The id is re-derived when there was no language before the locale step, when the
        // language code changed, or when no id was loaded.
        if ((oldLanguage == null)
            || (!oldLanguage.code.equalsIgnoreCase(this.language.code))
            || (this.unitSystem == -1)) {
            changed = true;
        }

        // choose the unit system from the language code
        if (changed) {
            // Codes starting "EN" map to 1, codes starting "US" map to 2, and everything else maps
            // to 0. notifyLanguageChanged picks its strings by these ids.
            if (this.language.code.startsWith("EN")) {
                this.unitSystem = 1;
            }
            else if (this.language.code.startsWith("US")) {
                this.unitSystem = 2;
            }
            else {
                this.unitSystem = 0;
            }
        }
        // the id kept or derived is the unit system in force, the one the settings screen shows
        notifyUnitSystemChanged();

        // choose the best cost setting
        if (this.preferredCost == -1) {
            // Runs after loading, so a persisted cost from readField id 27 wins over the language
            // default.
            this.preferredCost = this.language.routeCostId;
        }

        // The queue is created after loading, so readField must not queue messages.
        this.messages = new TaskQueue();

        this.settingsStore = settingsStore;

        // Needs midlet for device flags. A failed open leaves cache null.
        initCache();
    }

    // keeps an already chosen language, else matches the device locale, else uses the first available language
    private void chooseLanguage(MIDletBoot midlet) {
        // fail if there are no languages at all
        if (this.availableLanguages.length == 0) {
            throw new Error("No allowed languages");
        }

        // keep a language that is already set
        if (this.language != null) {
            return;
        }

        // match the locale, else use the first available language
        if (!selectLanguageByName(midlet.getLanguage())) {
            // The fallback is the first entry of the filtered list, in supportedLanguages order.
            applyLanguage(this.availableLanguages[0]);
        }
    }

    // queues the session requests; skipped when already sent once unless force is set
    public final void saveState(boolean force) {
        // The first call always queues. Later calls queue again only when force is true.
        if (force || !this.sentOnce) {
            this.sentOnce = true;

            String authKey = this.context.getString((short) 367);
            // Requests are queued in a fixed order: 4, 2, then either 11 or the default entry
            // (unless noteSet), then 8 and 13. Each uses the same string-table key.
            this.messages.add(new Message(4, null, 10, authKey));
            this.messages.add(new Message(2, this.sessionKey, 10, authKey));
            // After setNote the note is not queued here, even when it is empty.
            if (this.noteSet) {
                // note was set explicitly; nothing to queue
            }
            else if (this.note != null && this.note.length() != 0) {
                this.messages.add(new Message(11, this.note, 10, authKey));
            }
            else {
                addDefaultEntry();
            }
            this.messages.add(new Message(8, this.user, 10, authKey));
            this.messages.add(new Message(13, this.optionSource, 10, authKey));
        }
    }

    //  queues the session requests (forced) if any of the result fields are missing
    public final void saveIfIncomplete() {
        // An empty sessionKey counts as missing, just like null. Any missing result forces a full
        // resend.
        if (this.sessionKey == null || "".equals(this.sessionKey) || this.guidance == null || this.note == null || this.user == null) {
            saveState(true);
        }
    }

    // sets the note and marks it as explicitly set
    public final void setNote(String note) {
        this.note = note;
        this.noteSet = true;
    }

    // clears the note field (sets to empty string)
    public final void clearNote() {
        // An empty note makes saveState queue the default entry instead of the note. Unlike
        // setNote, this leaves noteSet unchanged.
        this.note = "";
    }

    // queues the default entry request
    public final void addDefaultEntry() {
        this.messages.add(new Message(3, FavoriteList.getInstance(), 10, this.context.getString((short) 306)));
    }

    // returns the place list chosen for display, or the program's favourites when none is set
    public final ImageRef getProfile() {
        if (this.selectedImage == null) {
            return ImageRef.getDefault();
        }
        return this.selectedImage;
    }

    // resolves and returns the selected session info option;
    // if pendingId == -1 uses recent list, if >= 0 searches options;
    // resets pendingId to -2 after resolution
    public final SessionInfo resolveSelectedOption() {

        // -1 takes the most recent item, but only when the recent list is non-empty. Otherwise
        // selectedOption is left as it was.
        if (this.pendingId == -1 && this.recentItems.size > 0) {
            this.selectedOption = (SessionInfo) this.recentItems.get(0);
        }
        else if (this.pendingId >= 0) {
            // A null options array skips the search entirely, and selectedOption is then kept as
            // it was.
            for (int i = 0; this.options != null && i < this.options.length; i++) {

                if (this.options[i].id == this.pendingId) {

                    this.selectedOption = this.options[i];
                    break;
                }
            }

            // The fallback to the first option applies only when nothing was selected before. An
            // older selection survives an unmatched id.
            if (this.selectedOption == null && this.options != null && this.options.length > 0) {
                this.selectedOption = this.options[0];
            }
        }
        // The id is reset whether or not it resolved, so each pending id is tried once only.
        this.pendingId = -2;

        return this.selectedOption;
    }

    // sets the route object if it is not null; throws IllegalArgumentException if null
    public final void process(UserData route) {
        if (route == null)
            throw new IllegalArgumentException();
        this.route = route;
    }

    // returns true if sufficient request data is present;
    // requires user != null and a non-empty location source
    public final boolean hasRequestData() {
        if (this.user == null) {
            return false;
        }
        // A selected option counts as a location source on its own, without address or city.
        if (this.selectedOption != null) {
            return true;
        }
        if (this.address != null && this.address.length() != 0) {
            return true;
        }
        if (this.city != null && this.city.length() != 0) {
            return true;
        }
        if (this.addressOnly && this.address != null && this.address.length() != 0) {
            return true;
        }
        return false;
    }

    // synchronized; creates and returns a LocationRequest from current request data if hasRequestData() is true;
    // sets pendingRequest and returns it, otherwise returns null
    public final synchronized LocationRequest createRequest() {
        if (hasRequestData())
        {
            String placeName = null;
            int selectedId = -1;

            if (this.selectedOption != null)
            {
                placeName = this.selectedOption.name;
                selectedId = this.selectedOption.id;
            }
            // The request takes a reference to the current route and waypoint, so later changes to
            // these fields do not affect an already-built request.
            LocationRequest request = new LocationRequest(this.address, this.city, selectedId, placeName, this.addressOnly, this.waypoint, this.lastUpdate, this.route);
            this.pendingRequest = request;
            return this.pendingRequest;
        }
        return null;
    }

    // clears the pending request by nulling the pendingRequest field if it is set
    public final void clearRequest() {
        if (this.pendingRequest != null) {
            this.pendingRequest = null;
        }
    }

    // sets the origin point, updates the route view marker, resets the step index and switches mode to 1
    public final void setOrigin(PlaceData origin) {
        if (origin != null) {
            // Marker slot 0 holds the origin and slot 1 holds the destination. resetRoute clears
            // both slots.
            this.routeView.setMarker(new Coordinate(origin.getX(), origin.getY()), this.context.getMarker(0), false, 0);
            this.origin = origin;
            // A new endpoint invalidates any step position, so stepIndex restarts at 0.
            this.stepIndex = 0;
            setMode(1);
        }
    }

    // sets the navigation mode; ignores change from 2 to 1
    public final void setMode(int mode) {
        // Mode 2 is sticky against 1: setting an endpoint while in mode 2 keeps mode 2. Any other
        // value, including 0, always applies.
        if (mode == 1 && this.mode == 2) {
            return;
        }
        this.mode = mode;
    }

    // sets the destination point, updates the route view marker, resets the step index and switches mode to 1
    public final void setDestination(PlaceData destination) {
        if (destination != null) {
            this.routeView.setMarker(new Coordinate(destination.getX(), destination.getY()), this.context.getMarker(1), false, 1);
            this.destination = destination;
            this.stepIndex = 0;
            this.setMode(1);
        }
    }

    // synchronized; creates a new PositionSource from origin/destination,
    // calls mapView.clear() if mapView is non-null and resetView is set;
    // sets pendingRoute and returns it
    public final synchronized PositionSource buildRoute(boolean resetView) {
        // Each call replaces pendingRoute. A route built earlier then no longer matches in
        // commitRoute and is ignored there.
        this.pendingRoute = new PositionSource(this.origin, this.destination);
        // routeMode is copied when the route is built, so later changes to routeMode do not affect
        // this route.
        this.pendingRoute.mode = this.routeMode;
        if (this.mapView != null && resetView) {
            this.mapView.clear();
        }
        return this.pendingRoute;
    }

    // if activeRoute is set: resumes playback if playing, calls mapView.clear(), clears route view bindings;
    // unconditionally nulls activeRoute, pendingRoute, origin, and destination
    public final void resetRoute() {
        if (this.activeRoute != null) {
            // Playback that is running is resumed before the route is dropped.
            if (this.routing.isPlaying()) {
                this.routing.resume();
            }

            if (this.mapView != null) {
                mapView.clear();
            }
            this.routeView.clearSlot(0);
            this.routeView.clearSlot(1);
            this.routeView.setRoute((PositionSource) null);
        }
        // These four fields are cleared even when no route was active.
        this.activeRoute = null;
        this.pendingRoute = null;
        this.origin = null;
        this.destination = null;
        this.activeSlot = null;
    }

    // sets mode to 0; if the given route matches pendingRoute, commits it:
    // sets activeRoute, clears pendingRoute, syncs endpoints to path start/end;
    // switches the navigator to screen 2 if notify is set and the current screen is 3
    public final void commitRoute(PositionSource route, boolean notify) {

        // Mode goes to 0 even when the route is stale and not committed.
        this.setMode(0);
        // Identity comparison: only the route returned by the latest buildRoute is committed.
        if (route == this.pendingRoute) {
            this.activeRoute = route;
            this.pendingRoute = null;
            // mapView is dereferenced without a null check, so initServices must have run before a
            // commit.
            this.mapView.setRoute(this.activeRoute);
            this.routeView.setRoute(this.activeRoute);
            // Replaces origin and destination with the route's own start and end.
            this.syncRouteEndpoints();
            int state = BaseScreen4.getCurrentScreen();
            // Switches the screen only when the caller asks for it and the current screen is 3.
            if (notify && state == 3) {
                this.navigator.switchTo(2, true);
            }
        }
    }

    //  copies activeRoute's endpoints to origin/destination;
    //  nulls both origin and destination if activeRoute is null
    public final void syncRouteEndpoints() {
        if (this.activeRoute != null) {
            this.origin = this.activeRoute.start;
            this.destination = this.activeRoute.end;
        }
        else {
            this.origin = null;
            this.destination = null;
        }
    }

    // sets phase to 22 and updates the autoRoute flag
    public final void setAutoRoute(boolean enabled) {
        // Any change to autoRoute also sets phase to 22, whatever the value passed.
        this.phase = 22;
        this.autoRoute = enabled;
    }

    // sets the guidance object; if guidance is non-null and supports voice,
    // re-applies the current voice mode
    public final void setGuidance(UserRights guidance) {
        this.guidance = guidance;
        if (this.guidance != null && this.guidance.voiceSupported) {
            // Re-applies the stored mode, so a mode set before guidance existed now takes effect.
            setVoiceMode(this.voiceMode);
        }
    }

    // sets all address-related fields (street, town, region, country code, flagged) directly
    public final void setAddress(String street, String town, String region, String countryCode, boolean flagged) {
        this.street = street;
        this.town = town;
        this.region = region;
        this.countryCode = countryCode;
        this.flagged = flagged;
    }

    // sets id and calls notifyUnitSystemChanged()
    public final void setUnitSystem(int id) {
        this.unitSystem = id;
        notifyUnitSystemChanged();
    }

    // iterates availableLanguages to find one whose code matches identifier (case-insensitive);
    // returns false if null or not found, otherwise applies that language and returns true
    private boolean selectLanguageByName(String identifier) {
        if (identifier == null) {
            return false;
        }
        int index = 0;
        // The comparison is case-insensitive, so "en" selects a language coded "EN".
        while (index < this.availableLanguages.length && !this.availableLanguages[index].code.equalsIgnoreCase(identifier)) {
            index++;
        }
        if (index == this.availableLanguages.length) {
            return false;
        }
        applyLanguage(this.availableLanguages[index]);
        return true;
    }

    // sets this.language and syncs it to Bookmarks (routeView)
    private void applyLanguage(Language language) {
        this.language = language;
        this.routeView.setLanguage(language);
    }

    // builds a Vector of languages whose code equals "EN" (case-insensitive)
    // and converts to a fixed array
    private static Language[] loadEnglishLanguages() {
        Vector vector = new Vector(supportedLanguages.length);
        for (int i = 0; i < supportedLanguages.length; i++) {
            Language lang = supportedLanguages[i];
            int mask = 0;
            String prefix = "EN";
            // An exact match is required; a code such as "EN_midp" would not be kept.
            if (prefix.equalsIgnoreCase(lang.code)) {
                mask = 1;
            }
            if (mask != 0) {
                vector.addElement(lang);
            }
        }
        Language[] result = new Language[vector.size()];
        int idx = 0;
        Enumeration enumeration = vector.elements();
        while (enumeration.hasMoreElements()) {
            result[idx++] = (Language) enumeration.nextElement();
        }
        return result;
    }

    // sets the voice mode; applies it to LocatorRecord if guidance is present.
    public final void setVoiceMode(int mode) {
        this.voiceMode = mode;

        if (this.guidance == null) {
            return;
        }

        if (this.guidance.voiceSupported)
        {
            if (!this.guidance.voiceEnabled) {
                // When voice is supported but disabled, the stored mode itself becomes 5, so the
                // caller's value is lost.
                this.voiceMode = 5;
            }

            LocatorRecord.setVoiceMode(this.voiceMode);
        }
        else {
            // Without voice support, the device is set to 0 while voiceMode keeps the requested
            // value.
            LocatorRecord.setVoiceMode(0);
        }
    }

    //  returns the display name of the current route cost type;
    //  returns routeNames[1] if routeMode == 1, otherwise routeNames[nameIndex]
    public final synchronized String getRouteName() {
        // Route mode 1 always names the middle entry, "route_costA", whatever nameIndex holds.
        if (this.routeMode == 1) {
            return this.routeNames[1];
        }
        // nameIndex comes from readField id 6 unchecked; the default of 2 selects "route_costC".
        return this.routeNames[this.nameIndex];
    }

    // synchronized; creates the navigation subsystem graph in order:
    // NavState session, SoundConductor tracker, mapView (from session),
    // DistanceMarkerLayer, RouteDrawer, HighlightLayer, TrackerListener
    public final synchronized void initServices() {
        // Order matters. mapView is created from the session and tracker, and the layers take
        // both. The layers are not kept here.
        this.session = new NavState();
        this.tracker = SoundConductor.create(this);

        this.mapView = this.session.createMapView(this.routing, this.tracker, this);
        // the guidance panel (the map's GPS status icon too) follows the session and the map
        this.routeView.navigationScreen.infoPanel.attach();
        new DistanceMarkerLayer(this.tracker, this.session, this.routing);
        new RouteDrawer(this.tracker, this.session);
        new HighlightLayer(this.tracker, this.session);
        new TrackerListener(this.tracker);
    }

    // sets the activation record and copies its device id to street;
    // when the device id is non-null, stores the server name and clears town
    public final void setActivation(ActivationData activation) {
        this.activation = activation;

        // Copies deviceId into street, overwriting any address set by setAddress, even when
        // deviceId is null.
        this.street = activation.deviceId;

        if (this.street != null) {
            // With a device id, the server name is persisted and town is cleared.
            ByteStore.getInstance().store(activation.serverName);
            this.town = null;
        }
    }

    // sets the activation process; throws IllegalStateException if already set
    public final void setActivationProcess(ActivationProcess process) {
        if (this.activationProcess != null) {
            throw new IllegalStateException("Activation Process already set");
        }
        this.activationProcess = process;
    }

    // stores the route options; if sessionKey is non-null,
    // finds the option whose id matches preferredCost (defaults to index 0)
    //  and sets that as route
    public final void setRouteOptions(UserData[] routeOptions) {
        this.routeOptions = routeOptions;

        // Only with a sessionKey is a route chosen; otherwise route is left as it was.
        if (this.sessionKey != null)
        {
            int i;
            for (i = 0; i < this.routeOptions.length; i++)
            {
                if (this.preferredCost == this.routeOptions[i].id) {
                    break;
                }
            }

            // Falls back to the first option when no id matches preferredCost.
            if (i == this.routeOptions.length) {
                i = 0;
            }
            this.route = this.routeOptions[i];
        }
    }

    // synchronized; assigns the active flag and propagates it to
    // the SoundConductor's muted field (tracker.muted = active)
    public final synchronized void setActive(boolean active) {
        this.active = active;

        if (this.tracker != null) {
            // Active means muted: setActive(true) mutes the tracker. A call before initServices
            // only stores the flag.
            this.tracker.muted = this.active;
        }
    }

    // sets cacheLimit and defaultZoom simultaneously to the given value
    public final void setCacheLimit(int limit) {
        this.cacheLimit = limit;
        // defaultZoom mirrors cacheLimit here and in readField id 30.
        this.defaultZoom = this.cacheLimit;
    }

    // returns 0 if lastMode == 1, otherwise defaultZoom
    public final int getDefaultZoom() {
        // lastMode keeps the raw persisted value, so a stored 1 forces zoom 0.
        if (this.lastMode == 1) {
            return 0;
        }
        return this.defaultZoom;
    }

    public final void setCursor(int x, int y, int z) {
        this.cursorRow = x;
        this.cursorCol = y;
        this.cursorPage = z;
    }

    /**
     * Reads one field by id. Each case must consume exactly the bytes that writeField writes for
     * the same id, or later fields are misread. Unknown ids read nothing.
     */
    public final void readField(int id, DataInput input) throws IOException {
        switch (id) {
        case 0:
            this.seedA = input.readInt();
            this.seedB = input.readInt();
            break;

        case 1:
            this.speedFactor = input.readDouble();
            break;

        case 3:
            this.unitSystem = input.readInt();
            break;

        case 4:
            String name = input.readUTF();
            selectLanguageByName(name);
            break;

        case 5:
            int x = input.readInt();
            // lastMode keeps the raw value. routeMode stores 2 as 0, so a stored 2 reads back as
            // routeMode 0 with lastMode 2.
            this.lastMode = x;
            this.routeMode = x;

            if (this.routeMode ==2) {
                this.routeMode = 0;
            }
            break;

        case 6:
            this.nameIndex = input.readInt();
            break;

        case 7:
            this.tollMode = input.readInt();
            break;

        case 8:
            this.highwayMode = input.readInt();
            break;

        case 9:
            this.zoom = input.readInt();
            break;

        case 10:
            this.showRoute = input.readBoolean();
            break;

        case 11:
            this.active = input.readBoolean();
            break;

        case 12:
            // Ids 12 and 13 are int forms of ids 10 and 11 with inverted sense: 0 means true.
            // writeField never writes them.
            this.showRoute = input.readInt() == 0;
            break;

        case 13:
            this.active = input.readInt() == 0;
            break;

        case 14:
            this.showPoi = input.readBoolean();
            this.showTolls = input.readBoolean();
            break;

        case 16:
            this.flags = input.readInt();
            break;

        case 19:
            this.address = input.readUTF();
            break;

        case 20:
            this.city = input.readUTF();
            break;

        case 21:
            // value is read and discarded
            input.readUTF();
            break;

        case 22:
            this.fallbackIndex = input.readInt();
            break;

        case 23:
            this.note = input.readUTF();
            break;

        case 24:
            this.addressOnly = input.readBoolean();
            break;

        case 26:
            this.showHints = input.readBoolean();
            this.showAlerts = input.readBoolean();
            break;

        case 27:
            this.preferredCost = input.readInt();
            break;

        case 29:
            this.showLabels = input.readBoolean();
            break;

        case 30:
            this.cacheLimit = input.readInt();
            this.defaultZoom = this.cacheLimit;
            break;

        case 31:
            this.speedMode = input.readInt();
            break;

        case 46:
            int totalOptions = input.readInt();
            // The list takes the stored count as its capacity. A count of 0 gives an empty list.
            this.recentItems = new ArrayList(totalOptions);

            for (int i = 0; i < totalOptions; i++) {
                String cityName = input.readUTF();
                // Restored items carry id -1 and only the name; other SessionInfo data is not
                // stored.
                this.recentItems.add(new SessionInfo(-1, cityName, null));
            }
            break;

        case 48:
            this.pendingId = input.readInt();
            break;

        case 49:
            this.useCache = input.readBoolean();
            break;

        case 50:
            this.autoReroute = input.readBoolean();
            break;

        case 51:
            this.showTraffic = input.readBoolean();
            break;

        case 52:
            this.timeoutMs = input.readInt();
            break;

        case 53:
            this.showTollsFlag = input.readBoolean();
            break;

        case 54:
            this.stepSize = input.readInt();
            break;

        case 55:
            this.reroute = input.readBoolean();
            break;

        case 57:
            this.routing.read(input);
            break;

        case 58:
            this.lastIndex = input.readInt();
            break;

        case 59:
            this.counter = input.readInt();
            break;

        case 60:
            this.cursorRow = input.readInt();
            break;

        case 61:
            this.cursorCol = input.readInt();
            break;

        case 62:
            this.cursorPage = input.readInt();
            break;

        default:
            break;
        }
    }

    // writes the field identified by id to output; cases 21, 23, 27 and 48 write nothing
    // when their source is null; case 59 writes the pre-incremented counter
    public final void writeField(int id, DataOutput output) throws IOException {
        switch (id) {
            case 0:
                output.writeInt(this.routeView.getSeedA());
                output.writeInt(this.routeView.getSeedB());
                break;

            case 1:
                output.writeDouble(this.routeView.getSpeedFactor());
                break;

            case 3:
                output.writeInt(this.unitSystem);
                break;

            case 4:
                // language must be non-null. The constructor guarantees this unless an Error was
                // thrown.
                output.writeUTF(this.language.code);
                break;

            case 5:
                output.writeInt(this.routeMode);
                break;

            case 6:
                output.writeInt(this.nameIndex);
                break;

            case 7:
                output.writeInt(this.tollMode);
                break;

            case 8:
                output.writeInt(this.highwayMode);
                break;

            case 9:
                output.writeInt(this.zoom);
                break;

            case 10:
                output.writeBoolean(this.showRoute);
                break;

            case 11:
                output.writeBoolean(this.active);
                break;

            case 14:
                output.writeBoolean(this.showPoi);
                output.writeBoolean(this.showTolls);
                break;

            case 16:
                output.writeInt(this.flags);
                break;

            case 19:
                IoUtils.writeUtfIfPresent(this.address, output);
                break;

            case 20:
                IoUtils.writeUtfIfPresent(this.city, output);
                break;

            // Writes the option's title, while readField id 21 discards what it reads.
            case 21:
                if (this.selectedOption != null) {
                    output.writeUTF(this.selectedOption.title);
                }
                break;

            case 22:
                output.writeInt(this.fallbackIndex);
                break;

            case 23:
                if (this.note != null) {
                    output.writeUTF(this.note);
                }
                break;

            case 24:
                output.writeBoolean(this.addressOnly);
                break;

            case 26:
                output.writeBoolean(this.showHints);
                output.writeBoolean(this.showAlerts);
                break;

            case 27:
                if (this.route != null) {
                    // Writes the current route's id, which readField id 27 loads back as
                    // preferredCost.
                    output.writeInt(this.route.id);
                }
                break;

            case 29:
                output.writeBoolean(this.showLabels);
                break;

            case 30:
                output.writeInt(this.cacheLimit);
                break;

            case 31:
                output.writeInt(this.speedMode);
                break;

            case 46:
                // Always writes a count, 0 when the list is null or empty, so readField id 46 can
                // read the count first.
                if (this.recentItems != null && this.recentItems.size > 0) {
                    output.writeInt(this.recentItems.size);

                    for (int i = 0; i < this.recentItems.size; i++) {
                        SessionInfo info = (SessionInfo) this.recentItems.get(i);
                        output.writeUTF(info.name);
                    }
                }
                else {
                    output.writeInt(0);
                }
                break;

            case 48:
                if (this.selectedOption != null) {
                    // Persists the selected option's id; on reload it becomes pendingId for
                    // resolveSelectedOption.
                    output.writeInt(this.selectedOption.id);
                }
                break;

            case 49:
                output.writeBoolean(this.useCache);
                break;

            case 50:
                output.writeBoolean(this.autoReroute);
                break;

            case 51:
                output.writeBoolean(this.showTraffic);
                break;

            case 52:
                output.writeInt(this.timeoutMs);
                break;

            case 53:
                output.writeBoolean(this.showTollsFlag);
                break;

            case 54:
                output.writeInt(this.stepSize);
                break;

            case 55:
                output.writeBoolean(this.reroute);
                break;

            case 57:
                this.routing.write(output);
                break;

            case 58:
                output.writeInt(this.lastIndex);
                break;

            case 59:
                // Every write of id 59 increments and persists the counter. For example, a counter
                // of 4 writes 5 and stays 5.
                output.writeInt(++this.counter);
                break;

            case 60:
                output.writeInt(this.cursorRow);
                break;

            case 61:
                output.writeInt(this.cursorCol);
                break;

            case 62:
                output.writeInt(this.cursorPage);
                break;

            default:
                break;
        }
    }

    // bulk-reads a fixed subset of fields in order: 0 (pair),
    // 1, 27, 3, 4, 5, 6, 7, 8, then skips 4 bytes, then 9, 10, 11
    public final void readState(DataInputStream stream) throws IOException {
        // Legacy stream layout: fixed order, with 4 bytes skipped between ids 8 and 9. Reordering
        // these calls misreads every later field.
        this.readField(0, stream);
        this.readField(1, stream);
        this.readField(27, stream);
        this.readField(3, stream);
        this.readField(4, stream);
        this.readField(5, stream);
        this.readField(6, stream);
        this.readField(7, stream);
        this.readField(8, stream);
        stream.skipBytes(4);
        this.readField(9, stream);
        this.readField(10, stream);
        this.readField(11, stream);
    }

    //  stores the last known position point and its fixed flag
    public final void setLastPoint(PlaceData point, boolean fixed) {
        this.lastPoint = point;
        this.lastPointFixed = fixed;
    }

    // sets nameFormat and useNickname
    public final void setNameFormat(int format, boolean useNickname) {
        this.nameFormat = format;
        this.useNickname = useNickname;
    }

    public final String formatContactName(Contact contact) {
        // index is the contact field id passed to getStringArray or getString; useNickname
        // switches it from 106 to 105.
        int index = 106;
        String result = "";

        if (this.useNickname) {
            index = 105;
        }

        // Format 5 joins the non-null parts, each followed by a space, so the result ends with a
        // space: ["A", null, "B"] gives "A B ". Formats other than 4 and 5 return "".
        if (this.nameFormat == 5) {
            String[] parts = contact.getStringArray(index, 0);
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] != null) {
                    result = new StringBuffer().append(result).append(parts[i]).append(" ").toString();
                }
            }
        }
        else if (this.nameFormat == 4) {
            result = contact.getString(index, 0);
        }
        return result;
    }

    // lazily creates the voice object and its renderer
    public final MapMidlet getCursor() {
        // Created on first use, and the renderer is attached once, so repeated calls return the
        // same object.
        if (this.cursor == null) {
            this.cursor = new MapMidlet();
            this.cursor.renderer = this.midlet.createRenderer(this.cursor);
        }
        return this.cursor;
    }

    // returns the midlet's device info
    public final PermissionChecker getDeviceInfo() {
        return this.midlet.getNavigator();
    }

    // lazily initializes the cache; when device flags 5 and 4 are both 127
    // a FileStorage backend is used, otherwise a RecordStorage;
    //  nulls the cache if opening fails
    private void initCache() {
        if (this.cache == null) {
            PermissionChecker info = this.getDeviceInfo();

            // Only when both device flags are 127 is file storage used; any other combination uses
            // record storage.
            byte code1 = info.getFlag((short) 5);
            byte code2 = info.getFlag((short) 4);

            boolean skipCache = false;
            if (code1 == 127 && code2 == 127) {
                skipCache = true;
            }

            this.cache = new RecordCache("categoriesimages", 5, 16384);
            FileAccess storageSystem;

            if (skipCache) {
                storageSystem = new FileStorage("WF Navigator");
            }
            else {
                storageSystem = new RecordStorage();
            }

            try {
                this.cache.open(storageSystem);
            }
            catch (IOException ex) {
                // A failed open leaves cache null, and every user must check for that, as
                // flushCache does.
                this.cache = null;
            }
        }
    }

    //  flushes the cache if it is non-null;
    //  silently catches IOException
    public final void flushCache() {
        if (this.cache != null) {
            try {
                this.cache.flush();
            }
            catch (IOException ex) {
            }
        }
    }

    //  stores the options array
    // and its source string
    public final void setOptions(SessionInfo[] options, String optionSource) {
        this.options = options;
        this.optionSource = optionSource;
    }

    // puts an item first in the recent items list, keeping max 5 entries
    // (skips entries that compare equal to it). rebuilds the list each time.
    public final void addRecent(SessionInfo info) {
        // Rebuilds the list with info first, dropping any entry equal to it and keeping at most 5.
        // Adding C to [A,B,C,D,E] gives [C,A,B,D,E]; adding F gives [F,A,B,C,D].
        ArrayList tempList = new ArrayList(5);
        tempList.add(info);
        int index = 0;

        while (index < this.recentItems.size && tempList.size < 5) {

            if (info.compareTo(this.recentItems.get(index)) == 0) {
                index++;
                continue;
            }

            tempList.add(this.recentItems.get(index));
            index++;
        }
        this.recentItems = tempList;
    }

    // moves the entry at the given index to the front of the recent items list,
    // keeping max 5 entries. rebuilds the list.
    public final void removeRecent(int removeIndex) {
        // Moves the item at removeIndex to the front, keeping at most 5 entries. Index 2 of
        // [A,B,C,D] gives [C,A,B,D]. removeIndex must be within the list.
        ArrayList tempList = new ArrayList(5);
        tempList.add(this.recentItems.get(removeIndex));
        int index = 0;

        while (index < this.recentItems.size && tempList.size < 5) {
            if (index == removeIndex) {
                index++;
                continue;
            }

            tempList.add(this.recentItems.get(index));
            index++;
        }
        this.recentItems = tempList;
    }

    // sets the showTollsFlag field and propagates to panel if present
    public final void setShowTollsFlag(boolean show) {
        // The setters below store the value even without a panel. applyPanelSettings pushes all
        // three values once a panel is set.
        this.showTollsFlag = show;
        if (this.panel != null) {
            this.panel.setActive(this.showTollsFlag);
        }
    }

    // sets the stepSize field and calls panel.scrollTo if panel is present
    public final void setStepSize(int size) {
        this.stepSize = size;
        if (this.panel != null) {
            this.panel.scrollTo(this.stepSize);
        }
    }

    // sets the reroute field and calls panel.setShowing if panel is present
    public final void setReroute(boolean active) {
        this.reroute = active;
        if (this.panel != null) {
            this.panel.setShowing(this.reroute);
        }
    }

    public static boolean isSupported() {
        return Platform.isSupported();
    }

    // stores the panel
    public final void setPanel(SessionController panel) {
        this.panel = panel;
    }

    // calls panel.setShowing(reroute), panel.setActive(showTollsFlag)
    // and panel.scrollTo(stepSize) if panel is present
    public final void applyPanelSettings() {
        if (this.panel != null) {
            this.panel.setShowing(this.reroute);
            this.panel.setActive(this.showTollsFlag);
            this.panel.scrollTo(this.stepSize);
        }
    }

    // reads the unit strings from the string table (chosen by unitSystem)
    // and passes them to TextFormatter.configure.
    public final void notifyLanguageChanged() {
        String arrival = this.context.getString((short) 764);
        String today = this.context.getString((short) 765);
        String tomorrow = this.context.getString((short) 766);
        String separator = ".";

        String smallUnit;
        String largeUnit;
        String smallUnitAlt;
        String largeUnitAlt;
        String speedUnit;
        // Selects unit strings by unitSystem: 0 uses its own set, 2 uses another, and 1 or any
        // other id uses the default set.
        switch (unitSystem) {
        case 0:
            smallUnit = this.context.getString((short) 759);
            largeUnit = this.context.getString((short) 757);
            smallUnitAlt = smallUnit;
            largeUnitAlt = largeUnit;
            speedUnit = this.context.getString((short) 762);
            break;

        case 2:
            smallUnit = this.context.getString((short) 760);
            largeUnit = this.context.getString((short) 758);
            smallUnitAlt = this.context.getString((short) 769);
            largeUnitAlt = this.context.getString((short) 768);
            speedUnit = this.context.getString((short) 763);
            break;

        default:
            smallUnit = this.context.getString((short) 761);
            largeUnit = this.context.getString((short) 758);
            smallUnitAlt = this.context.getString((short) 770);
            largeUnitAlt = this.context.getString((short) 768);
            speedUnit = this.context.getString((short) 763);
            break;
        }

        TextFormatter.configure(unitSystem, smallUnit, largeUnit, smallUnitAlt, largeUnitAlt, speedUnit, arrival, today, tomorrow, separator);
    }

    // updates the TextFormatter instance with the unit strings for the
    // current unitSystem (same string selection as notifyLanguageChanged), then puts the
    // unit and arrival texts of that id in force with notifyLanguageChanged
    private void notifyUnitSystemChanged() {
        String smallUnit;
        String largeUnit;
        String smallUnitAlt;
        String largeUnitAlt;
        String speedUnit;
        // Uses the same id-to-string choice as notifyLanguageChanged, but updates the existing
        // TextFormatter instance instead of configuring it.
        switch (this.unitSystem) {
        case 0:
            smallUnit = this.context.getString((short) 759);
            largeUnit = this.context.getString((short) 757);
            smallUnitAlt = smallUnit;
            largeUnitAlt = largeUnit;
            speedUnit = this.context.getString((short) 762);
            break;

        case 2:
            smallUnit = this.context.getString((short) 760);
            largeUnit = this.context.getString((short) 758);
            smallUnitAlt = this.context.getString((short) 769);
            largeUnitAlt = this.context.getString((short) 768);
            speedUnit = this.context.getString((short) 763);
            break;

        default:
            smallUnit = this.context.getString((short) 761);
            largeUnit = this.context.getString((short) 758);
            smallUnitAlt = this.context.getString((short) 770);
            largeUnitAlt = this.context.getString((short) 768);
            speedUnit = this.context.getString((short) 763);
            break;
        }

        TextFormatter.getInstance().update(this.unitSystem, smallUnit, largeUnit, smallUnitAlt, largeUnitAlt, speedUnit);
        notifyLanguageChanged();
    }

    // takes the top regions the server offers (ByteStore keeps them) as the route options and
    // picks the preferred one as route (see setRouteOptions); null or none drops both
    public final void setRoute(TopRegion[] regions) {
        if (regions == null || regions.length == 0) {
            this.routeOptions = null;
            this.route = null;
            return;
        }
        UserData[] regionOptions = new UserData[regions.length];
        for (int i = 0; i < regions.length; i++) {
            regionOptions[i] = new UserData(regions[i].regionId, regions[i].name);
        }
        setRouteOptions(regionOptions);
    }

    // the route mode (readField id 5), for callers that read it through a method
    public final int routeMode() {
        return this.routeMode;
    }

    // gives up the server request under way: the pending request and a route still being
    // computed are dropped, so a late answer is ignored (see commitRoute)
    public final void abortRequest() {
        this.pendingRequest = null;
        this.pendingRoute = null;
    }

    // sets the request phase that the progress screen (13) runs next; 0 is none
    public final void setStatus(int phase) {
        this.phase = phase;
    }

    // stops the request flow: no phase is pending and the request under way is given up
    public final void stop() {
        setStatus(0);
        abortRequest();
    }

    // starts the request sequence again at the given phase, once restartNeeded asked for it
    public final void restart(int phase) {
        this.restartNeeded = false;
        this.subMode = 0;
        this.progress = 0;
        abortRequest();
        setStatus(phase);
    }

    // marks the program's own favourites list busy (being synchronised, so it cannot be opened
    // or edited) or free again
    public final void setBusy(boolean busy) {
        FavoriteList.getInstance().busy = busy;
    }

    // the place list chosen for display (see getProfile)
    public final EntryList getActiveList() {
        return (EntryList) getProfile();
    }

    // a search hit chosen as origin; hits that are not places are ignored
    public final void setSelection(ImageSource item) {
        if (item instanceof PlaceData) {
            setOrigin((PlaceData) item);
        }
    }

    // a search hit chosen as destination; hits that are not places are ignored
    public final void setPendingSelection(ImageSource item) {
        if (item instanceof PlaceData) {
            setDestination((PlaceData) item);
        }
    }

    // marks the route planner data as changed after an endpoint was chosen
    public final void commit() {
        this.changed = true;
    }

    // makes a place the current place (the one the place screens show and edit) and, when
    // show is set, marks it on the map in slot 2
    private void setCurrent(PlaceData place, boolean show) {
        this.current = place;
        if (show && place != null) {
            this.routeView.show(new Coordinate(place.getX(), place.getY()),
                                this.context.getMarker(2), true, 2);
        }
    }

    // a place the services pages hand over becomes the current place, to be saved as favourite
    public final void addSavedPlace(SavedPlace place, boolean show) {
        setCurrent(place, show);
    }

    // a favourite just saved becomes the current place, so later edits act on the saved copy
    public final void addEntry(ContactEntry entry, boolean show) {
        setCurrent(entry, show);
    }

    // a list entry becomes the current place, to be edited or saved
    public final void editEntry(ImageCarrier entry, boolean show) {
        setCurrent(entry, show);
    }

    // a search hit with details on the server becomes the selected hit; a hit that is a place is
    // also the current place
    public final void selectHit(Location2 item, boolean show) {
        this.selectedHit = item;
        if (item instanceof PlaceData) {
            setCurrent((PlaceData) item, show);
        }
    }

    // a search text typed by the user becomes the selected option and the first recent one
    public final void setSession(SessionInfo session) {
        this.selectedOption = session;
        addRecent(session);
    }

    // resets the route planner: no endpoints, no route, mode 0
    public final void reset() {
        resetRoute();
        setMode(0);
    }

    // ends a route demo and route following, then resets the planner with the own position as
    // origin
    public final void resetGame() {
        this.routing.resume();
        this.routeGuide.stop();
        reset();
        this.enabled = true;
    }

    // the bookmark slot of the route being planned: there is one only once a destination is
    // set; create makes it then if it does not exist yet
    public final BookmarkSlot getActiveSlot(boolean create) {
        if (this.activeSlot == null && create && this.destination != null) {
            this.activeSlot = new BookmarkSlot();
        }
        return this.activeSlot;
    }

    // hands a request the send wizard completed to the requests waiting to be sent; now puts
    // it first
    public final void submit(LocationRequest request, boolean now) {
        queueOutgoing(request, now);
    }

    // hands a position report for the server's user tracking to the requests waiting to be
    // sent; now puts it first
    public final void submit(UserTrackItem item, boolean now) {
        queueOutgoing(item, now);
    }

    private void queueOutgoing(Object item, boolean now) {
        synchronized (this.outbox) {
            if (now) {
                this.outbox.insertElementAt(item, 0);
            }
            else {
                this.outbox.addElement(item);
            }
        }
        // the request queue sends them (Message type 6)
        this.messages.add(new Message(6, this.outbox, 0, null));
    }

    // a place at a point of the map, named as the map's own points are
    private SavedPlace placeAt(Coordinate point) {
        String name = this.context.getString((short) 186);
        return new SavedPlace(name, "", point.getY(), point.getX(), (short) 0);
    }

    // the point selected on the map becomes the route origin
    public final void openItem(Coordinate point) {
        setOrigin(placeAt(point));
    }

    // the point selected on the map becomes the route destination
    public final void openAltItem(Coordinate point) {
        setDestination(placeAt(point));
    }

    // the point selected on the map becomes the current place (for the place screens); show
    // also marks it
    public final void showItem(Coordinate point, boolean show) {
        setCurrent(placeAt(point), show);
    }

    // applies a route mode as readField id 5 does (a stored 2 is route mode 0) and saves the
    // settings that waited for it
    public final void applyRoute(int mode) {
        this.lastMode = mode;
        this.routeMode = (mode == 2) ? 0 : mode;
        this.pendingSave = false;
        ByteStore.getInstance().saveSettings(this);
    }

    // goes back to the map view state saved before a request; unless keep is set the saved
    // state is used up, and the next request's map follows its route (6)
    public final void restoreState(byte saved, boolean keep) {
        this.state = saved;
        if (!keep) {
            this.savedState = 6;
        }
    }

    // the text of an entry of the list menu: the title of the place list with that id
    public final String lookup(int id) {
        for (int i = 0; i < this.entries.length; i++) {
            if (this.entries[i].getId() == id) {
                return this.entries[i].title;
            }
        }
        return null;
    }

    private boolean sentOnce;
    private String note;
    private boolean noteSet;
    public final TaskQueue messages;
    public boolean changed;
    public ImageRef selectedImage;
    public UserData route;
    public LocationRequest pendingRequest;
    public String address;
    public String city;
    public boolean addressOnly;
    public SessionInfo selectedOption;
    private int pendingId;
    public MapDisplay display;
    public PlaceData origin;
    public PlaceData destination;
    public PositionSource activeRoute;
    public volatile PositionSource pendingRoute;
    public boolean enabled;
    public int mode;
    public int stepIndex;
    public final StringTable2 context;
    public BaseScreen4 navigator;
    public final HttpConnector store;
    public int seedA;
    public int seedB;
    public double speedFactor;
    public int speedMode;
    public Bookmarks routeView;
    public boolean autoRoute;
    public int phase;
    public int retryDelay;
    public PlaceData current;
    public String label;
    public String hint;
    public UserRights guidance;
    public String street;
    public String town;
    public String region;
    public String countryCode;
    public boolean flagged;
    public int unitSystem;
    public final Language[] availableLanguages;
    public Language language;
    public int voiceMode;
    public int routeMode;
    public int lastMode;
    public int nameIndex;
    private String[] routeNames;
    public int tollMode;
    private int fallbackIndex;
    public int highwayMode;
    public NavState session;
    private SoundConductor tracker;
    public MapView2 mapView;
    public boolean showRoute;
    public int timeoutMs;
    public boolean showTraffic;
    public boolean useCache;
    public boolean autoReroute;
    public ActivationData activation;
    public ActivationProcess activationProcess;
    public boolean active;
    public int flags;
    public boolean showPoi;
    public boolean showTolls;
    public UserData[] routeOptions;
    public String sessionKey;
    private int preferredCost;
    public PlaceData lastPoint;
    public boolean lastPointFixed;
    public int zoom;
    public boolean showLabels;
    public int cacheLimit;
    public int defaultZoom;
    public int cursorRow;
    public int cursorCol;
    public int cursorPage;
    public int lastIndex;
    public int counter;

    /**
     * Field ids handled by readField and writeField. The order starts with the display ids 9, 10,
     * 11, 14, 16, 29, 30, 31, followed by the ids that readState reads.
     */
    public final static int[] OPTION_CODES = new int[] {
        9, 10, 11, 14, 16, 29, 30, 31, 0, 1, 27, 3, 4, 5, 6, 7, 8, 19, 20, 22, 23, 24, 26, 46, 48, 49,
        50, 51, 52, 53, 54, 55, 57, 58, 59, 60, 61, 62
    };

    public Contact[] contacts;

    // the phone's contacts (ContactLoader): being loaded, loaded, not readable; the map screen's
    // mode is state, not this
    public static byte CONTACTS_LOADING = 1;
    public static byte CONTACTS_LOADED = 2;
    public static byte CONTACTS_UNREADABLE = 3;
    public byte contactsState;

    // the logged-in account (null before login)
    public UserAccount account;
    public Callback callback;
    public Location2 selectedHit;
    public ImageSource selectedItem;
    public java.util.Timer scheduler = new java.util.Timer();

    private BookmarkSlot activeSlot;
    // the map centre the map screen hands to the search ("search here") and its position
    public SavedPlace savedPlace;
    public Coordinate savedPosition;
    public byte savedState = 6;
    // the screen a flow returns to; cleared when the flow is cancelled
    public BaseScreen currentScreen;
    // a track of a search hit waiting to be played; cleared when a hit is chosen
    public PositionSource pendingTrack;
    // the place lists the list menu offers, each numbered by its id (see ImageRef.getAll)
    public ImageRef[] entries = new ImageRef[0];
    // requests the user completed (send wizard requests, position reports), first to be sent
    // first; the request machinery takes them from here
    public final Vector outbox = new Vector();

    // screen flow: screen ids, modes and steps the screens hand to each other
    public int returnScreen;
    public int pendingAction;
    public int listMode;
    public int nextState;
    public int subMode;
    public int routeStep;
    public int progress;
    public int currentIndex;
    public int savedIndex;
    public int mapZoom;
    public long lastTime = -1L;
    public long lastTrackTime = -1L;

    // flags
    public boolean allowDuplicates;
    public boolean mapFlag;
    public boolean muteOnExit;
    public boolean pendingRefresh;
    public boolean pendingSave;
    public boolean restartNeeded;
    public boolean upgradeMode;

    // the map screen's mode, set before switching to it: 2 the route's overview, 3 around the
    // position, 4 a place shown, 5 a place picked for the route planner, 6 the route followed
    public byte state;
    private int nameFormat;
    private boolean useNickname;
    public Contact[] matchedContacts;
    private MapMidlet cursor;
    public SearchDescriptor user;
    public MIDletBoot midlet;
    public boolean showHints;
    public boolean showAlerts;
    public long lastUpdate;
    public PlaceData waypoint;
    public SessionInfo[] options;
    private String optionSource;
    public RecordCache cache;
    public ArrayList recentItems;
    public Store settingsStore;
    public PlaybackState routing;
    public RouteGuide routeGuide;
    public boolean showTollsFlag;
    public int stepSize;
    public boolean reroute;
    private SessionController panel;
    public int pendingVersion;

    static {
        // the instance is not kept
        new Language(Language.ENGLISH_US, "EN_midp");
    }

    /**
     * Only entries whose code equals "EN" survive loadEnglishLanguages, and their order here
     * decides the fallback language.
     */
    private final static Language supportedLanguages[] = {
        Language.ENGLISH, Language.GERMAN, Language.FRENCH, Language.ENGLISH_US, Language.SPANISH,
        Language.ITALIAN, Language.DUTCH, Language.DANISH, Language.SWEDISH, Language.FINNISH,
        Language.NORWEGIAN, Language.PORTUGUESE, Language.POLISH, Language.CZECH,
        Language.HUNGARIAN, Language.GREEK, Language.TURKISH, Language.RUSSIAN
    };
}
