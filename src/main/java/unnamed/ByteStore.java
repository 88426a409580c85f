package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * This class is used to access the RMS storage providing
 * high-level operations.
 *
 */
public final class ByteStore {

    /**
     * Created once by create() and then shared through getInstance(); getInstance() returns null
     * until create() has run.
     */
    private static ByteStore instance;

    private ServerList serverList;

    /**
     * One shared buffer pair serves every read and write here. Each openInput or openOutput reuses
     * it, so a stream must be fully used before the next one is opened.
     */
    private RecordStreams streams = new RecordStreams(4000);
    /**
     * Static so that the static reopenFavorites() can replace it. Every favorites method after
     * loadFavorites() works on this one open handle.
     */
    private static RecordStore favoritesStore;
    private RecordStore userDataStore;
    private RecordStore splashStore;
    public TileIndex tileIndex;

    private boolean offline = false;
    public String uin = "";
    /**
     * The user key the server's activation answer brought ("" for none), kept in record 2 of
     * "userdata": the licence. A key set here from the descriptor or a typed code is not one.
     */
    private String licensedKey = "";

    public static ByteStore getInstance() { return instance; }

    public static ByteStore create(ServerList serverList) {
        if( instance == null ) instance = new ByteStore( serverList );
        return instance;
    }

    /**
     * The order matters here. checkVersions() may delete "userdata" and other stores whose layout
     * is outdated, so it has to run before anything reads them.
     */
    private ByteStore(ServerList serverList) {
        this.serverList = serverList;
        // This may delete "userdata". It must run before openUserData(), which then creates a
        // fresh store holding one empty key record.
        checkVersions();
        loadServerList(serverList);
        try {
            openUserData();
            System.gc();
        } catch (RecordStoreException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Layout of "splashvendor": record 1 holds the selected tile id as one int, and record 2 holds
     * the serialized tile index. The store stays open after this call; saveMapState() closes it.
     */
    public final synchronized TileIndex loadTileIndex() {
        tileIndex = new TileIndex(this);
        try {
            splashStore = RecordStore.openRecordStore( "splashvendor", true );
            // Both records must exist before anything is read. Otherwise the store is seeded with
            // -1 as the selected id and an empty record 2, so that later replaceRecord calls on
            // ids 1 and 2 have a target.
            if( splashStore.getNumRecords() > 1 ) {
                DataInputStream in = streams.openInput(splashStore, 1);
                int id = in.readInt();
                tileIndex.selectedId = id;
                in = streams.openInput(splashStore, 2);
                tileIndex.load(in);
            }
            else {
                DataOutputStream out = streams.openOutput();
                out.writeInt(-1);
                streams.createRecord(splashStore, 1);

                streams.createRecord(splashStore, 2);
            }
            return tileIndex;
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) { }
        // Returns null on any storage or read failure, even though tileIndex was already replaced
        // with a fresh instance.
        return null;
    }

    /**
     * Overwrites record 1 with the current tile id. Record 2 is rewritten only when the index was
     * changed. The store is closed afterwards in every case.
     */
    public final synchronized void saveMapState() {
        NavigationSettings state = NavigationSettings.getInstance();
        MapView mapView = state.routeView.mapView.view;
        if( mapView == null || mapView.dataSource == null ) return;
        // the map tiles fetched this run go to the record stores, for the next start
        state.routeView.flush();
        int gpsX = state.routeView.getMaxX();
        int gpsY = state.routeView.getMaxY();
        Rect r = new Rect(gpsX, gpsX - 1, gpsY, gpsY - 1);
        int tileId = mapView.toTileId( r );

        try {
            DataOutputStream out = streams.openOutput();
            out.writeInt(tileId);
            streams.replaceRecord(splashStore, 1);


            // Skipping an unchanged index avoids rewriting what may be the largest record in the
            // store.
            if( tileIndex.modified ) {
                out = streams.openOutput();
                tileIndex.save(out);
                streams.replaceRecord(splashStore, 2);
            }
        } catch( RecordStoreException e ) {
        } catch( IOException e ) {
        } finally {
            // This close runs even when the writes fail. A later loadTileIndex() opens the store
            // again.
            if( splashStore != null ) {
                try {
                    splashStore.closeRecordStore();
                } catch( RecordStoreException e) { }
            }
        }
    }

    /**
     * Reads a record written by write(): an int length followed by that many bytes. Any
     * failure, including a missing record, returns null.
     */
    public final byte[] read( int rid ) {
        byte[] msg = null;
        try {
            DataInputStream in = streams.openInput(splashStore, rid);
            msg = new byte[in.readInt()];
            in.read(msg);
            return msg;
        } catch( Exception ex ) { }
        return null;
    }

    /**
     * Stores msg with its length prefix in "splashvendor". Returns what flush() returns for the
     * store, or -1 on failure. A full store also shows the out-of-space alert.
     */
    public final int write( byte[] msg ) {
        try {
            DataOutputStream out = streams.openOutput();
            out.writeInt(msg.length);
            out.write(msg);
            return streams.flush(splashStore);
        } catch( RecordStoreFullException ex ) {
            ByteStore.showOutOfSpaceError();
        } catch ( RecordStoreException ex ) {
        } catch( IOException ex ) { }
        return -1;
    }

    /**
     * Sets the offline mode.
     *
     * @param enabled <code>true</code> if the offline mode is being enforced;
     * <code>false</code> otherwise
     */
    public final void setOffline(boolean enabled) {
        // Going offline drops the in-memory key and tells the user with message 349.
        if( enabled ) {
            setUserKey("");
            NavigationSettings appState = NavigationSettings.getInstance();
            String msg = appState.context.getString((short) 349);
            appState.messages.add(new Message(7, null,
                    90,
                    msg));
        } else if(offline) { // if it was offline
            try {
                openUserData();
                loadTopRegions();
            } catch (RecordStoreException re) {
                re.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // Assigned last, so that the branch above still sees the previous mode.
        offline = enabled;
    }

    /**
     * Sets the user key string without actually applying them.
     * The actual apply is done during the {@link #validate}.
     *
     * @param key the user key string
     */
    public final void setUserKey(String key) {
        // A null key is ignored, so uin is never null.
        if( key != null ) {
            uin = key;
        }
    }

    /**
     * Updates the user key and saves it into the RMS.
     *
     * @param newValue The value to be set; must not be <code>null</code>
     * @return 1 if a previously set non-empty key has been changed; 0 otherwise
     * @throws RecordStoreException if data storage failed
     */
    public final synchronized int updateUserKey(String newValue) throws RecordStoreException {
        // Offline, nothing is written and the key is left unchanged.
        if (offline) return 0;
        String oldValue = uin;
        byte[] data = newValue.getBytes();
        // Record 1 is written before the in-memory key changes. If storage throws, uin keeps
        // its old value.
        userDataStore.setRecord( 1, data, 0, data.length );
        uin = newValue;
        // Only a real change away from a non-empty key counts. Setting the first key, or setting
        // the same key again, keeps the stores that belong to the user.
        if( !newValue.equals( oldValue ) && !"".equals( oldValue ) ) {
            // These stores hold data tied to the previous key, so they are dropped when the key
            // changes.
            deleteStore( "locator" );
            deleteStore( "topregions" );
            deleteStore( "userrights" );
            deleteStore( "searchdescriptor" );
            return 1;
        }
        return 0;
    }

    /**
     * Sets the user key string; in offline mode the key is only kept in memory.
     *
     * @param key the user key string
     * @return 1 if a previously set non-empty key has been changed; 0 otherwise
     */
    public final synchronized int validate(String key) throws RecordStoreException {
        // Offline, the key lives in memory only and is not written to "userdata".
        if (offline) {
            setUserKey(key);
            return 0;
        }
        return updateUserKey(key);
    }

    /**
     * Clears the stored user data and resets the user key.
     *
     */
    public final synchronized void clear() {
        // Does nothing when "userdata" was never opened.
        try {
            if ( userDataStore != null ) {
                try {
                    // The store is closed first, because MIDP refuses to delete a record store
                    // that is still open.
                    userDataStore.closeRecordStore( );
                } catch (RecordStoreNotOpenException e ) { }
                RecordStore.deleteRecordStore("userdata");
                uin = "";
                licensedKey = "";
                // This recreates "userdata" with one empty record 1, matching the key that was
                // just cleared.
                openUserData();
            }
        } catch (IOException ex) {
            return;
        } catch (RecordStoreException ex) {
            return;
        }
    }

    /**
     * Tests the state of the inner user key.
     *
     * @return boolean <code>true</code> if the key is an empty string;
     * <code>false</code> otherwise
     */
    public final synchronized boolean isUserKeyEmpty() {
        return uin.length() == 0;
    }

    /**
     * True when the client has been activated: the user key held is the one the server's
     * activation answer brought (see confirm).
     */
    public final synchronized boolean isAvailable() {
        return !isUserKeyEmpty() && uin.equals(licensedKey);
    }

    /**
     * True when the key can be kept: not in offline mode, and "userdata" is open.
     */
    public final synchronized boolean isReady() {
        return !offline && userDataStore != null;
    }

    /**
     * Keeps a user key (the descriptor's WF-Uin, or the server's answer through confirm) and
     * writes it to "userdata" as validate() does; only confirm makes it a licence. A null key is
     * ignored. When storage fails the key is kept in memory.
     */
    public final synchronized void store(String key) {
        if (key == null) return;
        try {
            validate(key);
        } catch (RecordStoreException e) {
            setUserKey(key);
        }
    }

    /**
     * The server's activation answer brought this user key: it is kept as store() keeps a key,
     * and in record 2 of "userdata" as the licence (offline, or when storage fails, for this run
     * only). Only HttpPostRequest's activation reply calls this.
     */
    public final synchronized void confirm(String key) {
        store(key);
        licensedKey = key;
        if (!isReady()) {
            return;
        }
        try {
            byte[] data = key.getBytes();
            if (userDataStore.getNumRecords() < 2) {
                userDataStore.addRecord(data, 0, data.length);
            } else {
                userDataStore.setRecord(2, data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            // then kept for this run only
        }
    }

    /**
     * Layout of "userdata": record 1 holds the raw bytes of the key, record 2 (once the server
     * activated the client) the licensed key. Record 1 must always exist, because
     * updateUserKey() calls setRecord(1, ...) on it.
     */
    private void openUserData() throws RecordStoreException, IOException {
        userDataStore = RecordStore.openRecordStore("userdata", true);
        // An empty store is recreated with a single empty key record
        if (userDataStore.getNumRecords() < 1) {
            userDataStore.closeRecordStore();
            userDataStore = null;
            RecordStore.deleteRecordStore("userdata");

            userDataStore = RecordStore.openRecordStore("userdata", true);

            for (int i = 0; i < 1; i++) {
                // An empty record stands for an empty key.
                userDataStore.addRecord(null, 0, 0);
            }
            return;
        }
        DataInputStream in = streams.openInput(userDataStore, 1);
        if( in.available() > 0 ) {
            // The key is taken from the start of the shared buffer, and its length is the record
            // size. This expects openInput() to have loaded the record there.
            uin = new String( streams.getBuffer(), 0, in.available() );
        } else {
            uin = "";
        }
        licensedKey = "";
        if (userDataStore.getNumRecords() > 1) {
            in = streams.openInput(userDataStore, 2);
            licensedKey = new String( streams.getBuffer(), 0, in.available() );
        }
    }

    /**
     * Loads the application settings from the RMS.
     *
     * @param appState the current application state
     * @return <code>true</code> if the settings data has been loaded; <code>false</code> otherwise
     */
    public final synchronized boolean load( NavigationSettings appState ) {
        // Settings formats: version 10 stores one field per record, as an int code followed by the
        // value. Version 9 stores the whole state in record 2. Any other version goes through the
        // legacy path. Returns false when the store is missing, unreadable or of an unknown
        // format.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("settings", false);
            int version = readVersion(store);
            if ( version == 10 ) {
                RecordEnumeration elements = store.enumerateRecords( null, null, false);
                while( elements.hasNextElement() ) {
                    int rid = elements.nextRecordId();
                    // Record 1 holds the version and is not a field.
                    if( rid == 1 ) continue;
                    DataInputStream in = streams.openInput(store, rid);
                    appState.readField( in.readInt(), in );
                }
            }
            else if( version == 9 ) {
                appState.readState(streams.openInput(store, 2));
            }
            else if( !loadLegacySettings(store, appState) ) {
                // The store is closed before it is deleted, and store is set to null so that the
                // finally block does not close it a second time.
                store.closeRecordStore();
                store = null;
                RecordStore.deleteRecordStore("settings");
                return false;
            }
            return true;
        } catch( RecordStoreNotFoundException e ) {
            return false;
        } catch( IOException ex ) {

        } catch( RecordStoreException ex ) {
        } finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e) { }
            }
        }
        return false;
    }

    /**
     * The legacy format is recognized by the settings version kept in record 2 of "versions", not
     * by a version inside the store. Each record holds a fixed field. The byte counts skipped
     * before some fields belong to that layout, and a field is read only when its skip was
     * complete. Record 9 is never read.
     */
    private boolean loadLegacySettings(RecordStore store, NavigationSettings appState)
            throws RecordStoreException, IOException {
        RecordStore versions = RecordStore.openRecordStore("versions", false);
        DataInputStream in = streams.openInput(versions, 2);
        int version = in.readInt();
        versions.closeRecordStore();
        if ( version == 8 ) {
            in = streams.openInput(store, 1);
            appState.readField(0, in);
            int skipped = in.skipBytes(3);
            if( skipped == 3 ) {
                appState.readField(1, in);
            }
            in = streams.openInput(store, 2);
            skipped = in.skipBytes(2);
            if( skipped == 2 ) {
                appState.readField(27, in);
            }
            in = streams.openInput(store, 3);
            appState.readField(3, in);
            in = streams.openInput(store, 4);
            skipped = in.skipBytes(2);
            if( skipped == 2 ) {
                appState.readField(4, in);
            }
            in = streams.openInput(store, 5);
            appState.readField(5, in);
            in = streams.openInput(store, 6);
            appState.readField(6, in);
            in = streams.openInput(store, 7);
            appState.readField(7, in);
            in = streams.openInput(store, 8);
            appState.readField(8, in);
            in = streams.openInput(store, 10);
            appState.readField(9, in);
            in = streams.openInput(store, 11);
            appState.readField(12, in);
            in = streams.openInput(store, 12);
            appState.readField(13, in);
            return true;
        }
        return false;
    }

    /**
     * Before writing, settings version 10 is recorded in slot 2 of "versions". The store is then
     * recreated, so that old records and ids do not remain. Each option is written as its code
     * followed by its value.
     */
    public final synchronized void saveSettings(NavigationSettings appState) {
        RecordStore store = null;
        try {
            checkVersion("settings", 2, 10);
            store = createStore("settings", 10);
            int[] indexes = NavigationSettings.OPTION_CODES;
            for (int i = 0; i < indexes.length; i++ ) {
                DataOutputStream out = streams.openOutput();
                out.writeInt( indexes[i] );
                appState.writeField( indexes[i], out );
                // Each option is added as a record of its own; pendingCount counts the bytes since
                // openOutput, so an option that wrote no value after its code is left out.
                if( streams.pendingCount() > 4 ) {
                    streams.flush(store);
                }
            }
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) { }
        finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e) { }
            }
        }
    }

    /**
     * A missing locator store, or one with a version other than 2, leaves the voice mode
     * unchanged.
     */
    public final synchronized void loadLocator() {
        RecordStore store = null;
        try {
            store = openChecked("locator", 2);
            int userMode = streams.openInput(store, 2).readInt();
            NavigationSettings.getInstance().setVoiceMode(userMode);
        } catch( RecordStoreNotFoundException e ) {
            // locator data has not been saved yet
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) {}
        finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e) { }
            }
        }
    }

    /**
     * Recreating the store means record 1 holds the version and record 2 the voice mode.
     */
    public final synchronized void saveLocator() {
        RecordStore store = null;
        try {
            store = createStore("locator", 2);
            DataOutputStream out = streams.openOutput();
            int userMode = NavigationSettings.getInstance().voiceMode;
            out.writeInt( userMode );
            streams.flush(store);
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) {
        } finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e) { }
            }
        }
    }

    /**
     * Record 3 is handed out once. It is deleted after a successful read, so a second call returns
     * null.
     */
    public final synchronized LocatorRecord loadLocatorRecord() {
        RecordStore store = null;
        try {
            try {
                store = RecordStore.openRecordStore("locator", false);
            } catch( RecordStoreNotFoundException e ) {
                // locator data has not been saved yet
                return null;
            }

            // Fewer than three records means that no locator record is pending.
            if( store.getNumRecords() < 3 ) return null;
            DataInputStream in = streams.openInput(store, 3);
            LocatorRecord lr = new LocatorRecord();
            lr.readFrom(in);
            store.deleteRecord( 3 );
            return lr;
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) { }
        finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e) { }
            }
        }
        return null;
    }

    /**
     * Writes the locator record only into a store that holds exactly the version and mode records,
     * and where id 3 is the next id. MIDP does not reuse record ids, so after loadLocatorRecord()
     * deletes record 3 the next id is 4, and nothing is saved until saveLocator() recreates the
     * store.
     */
    public final synchronized void saveLocatorRecord() {
        RecordStore store = null;
        LocatorRecord lr = LocatorRecord.getInstance();
        if( lr == null ) return; //no data
        try {
            store = RecordStore.openRecordStore("locator", false);
            if (store.getNextRecordID() == 3) {
                DataOutputStream out = streams.openOutput();
                lr.writeTo(out);
                streams.flush(store);
            }
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) {}
        finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e) { }
            }
        }
    }

    /**
     * Layout of "topregions" version 4: record 2 holds the session key, and an optional record 3
     * holds an int count followed by that many regions. A missing or stale store leaves the state
     * untouched.
     */
    public final synchronized void loadTopRegions() {
        RecordStore regionStore = null;
        try {
            regionStore = openChecked("topregions", 4);
            NavigationSettings appState = NavigationSettings.getInstance();
            DataInputStream in = streams.openInput(regionStore, 2);
            appState.sessionKey = in.readUTF();
            // Record 3 exists only when saveTopRegions() was given a non-null array.
            if( regionStore.getNumRecords() >= 3 ) {
                in = streams.openInput(regionStore, 3);
                int size = in.readInt();
                TopRegion[] regions = new TopRegion[size];
                for( int i = 0; i < size; i++) {
                    regions[i] = new TopRegion();
                    regions[i].readFrom(in);
                }
                appState.setRoute(regions);
            }
        } catch( RecordStoreNotFoundException e ) {
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) {}
        finally {
            if( regionStore != null ) {
                try {
                    regionStore.closeRecordStore();
                } catch( RecordStoreException e ) {    
                }
            }
        }
    }

    /**
     * Offline, regions and session key are kept in memory only. Online, they are persisted first,
     * and the in-memory state is updated only after every write succeeded.
     */
    public final synchronized void saveTopRegions(TopRegion[] regions, String sessKey) {
        if ( offline ) {
            NavigationSettings appState = NavigationSettings.getInstance();
            appState.setRoute(regions);
            appState.sessionKey = sessKey;
            return;
        }
        RecordStore regionStore = null;
        try {
            regionStore = createStore("topregions", 4);
            DataOutputStream out = streams.openOutput();
            out.writeUTF(sessKey);
            streams.flush(regionStore);
            NavigationSettings appState = NavigationSettings.getInstance();
            // A null array writes no record 3, which loadTopRegions() reads as "no route".
            if( regions != null ) {
                out = streams.openOutput();
                out.writeInt( regions.length );
                for( int i = 0; i < regions.length; i++ ) {
                    regions[i].writeTo(out);
                }
                streams.flush(regionStore);
            }
            appState.setRoute(regions);
            appState.sessionKey = sessKey;
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) {}
        finally {
            if( regionStore != null ) {
                try {
                    regionStore.closeRecordStore();
                } catch( RecordStoreException e ) { }
            }
        }
    }

    /**
     * Record 2 holds the serialized list. A missing store or one with a version other than 1
     * leaves serverList as passed in.
     */
    private synchronized void loadServerList(ServerList serverList) {
        RecordStore rs = null;
        try {
            rs = openChecked("serverlist", 1);
            DataInputStream in = streams.openInput(rs, 2);
            serverList.readFrom(in);
        } catch( RecordStoreNotFoundException e ) {
            // serverlist has not been saved yet
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) {}
        finally {
            if( rs != null ) {
                try {
                    rs.closeRecordStore();
                } catch( RecordStoreException e) { }
            }
        }
    }

    public final synchronized void saveServerList(ServerList serverList) {
        RecordStore store = null;
        try {
            store = createStore("serverlist", 1);
            DataOutputStream out = streams.openOutput();
            serverList.writeTo(out);
            streams.flush(store);
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) {
        } finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e) { }
            }
        }
    }

    /**
     * Layout of "versions": record 1 holds the maps version (8), record 2 the settings version
     * (10), record 3 the userdata version (2) and record 4 the favorites version (1). A store
     * without exactly four records is treated as unknown, and the stores listed below are wiped.
     */
    private void checkVersions() {
        try {
            RecordStore versions = RecordStore.openRecordStore("versions", true);
            // With a complete "versions" store, each listed store is checked against the version
            // it expects. A mismatch deletes that store.
            if ( versions.getNumRecords() == 4 ) {
                checkVersion("maps", 1, 8);
                checkVersion("userdata", 3, 2);
                checkVersion("favorites", 4, 1);
            }
            else {
                versions.closeRecordStore();
                // Deleting "versions" as well lets it be rebuilt so that its records get ids 1 to
                // 4 in the order written below.
                String[] storeArray = {"versions", "maps", "favorites", "providers"};
                for( int i = 0; i < storeArray.length; i++ ) {
                    try {
                        RecordStore.deleteRecordStore(storeArray[i]);
                    } catch( RecordStoreException e) { /* the store may not exist */}
                }

                versions = RecordStore.openRecordStore("versions", true);
                DataOutputStream out = streams.openOutput();
                // maps version, record 1.
                out.writeInt(8);
                streams.flush(versions);

                out = streams.openOutput(); // versions of the settings/general
                out.writeInt(10);
                streams.flush(versions);

                out = streams.openOutput(); // user data versions
                out.writeInt(2);
                streams.flush(versions);

                out = streams.openOutput(); // favorites versions
                out.writeInt(1);
                streams.flush(versions);
            }

            versions.closeRecordStore();
        } catch( RecordStoreException e ) {
        } catch (IOException ex) {
        }
    }

    /**
     * A slot whose record is not exactly one int counts as version -1, so it never matches and the
     * store is reset. After a mismatch, the named store is deleted and the slot is rewritten with
     * the current version.
     */
    private void checkVersion( String name, int idx, int current )
            throws RecordStoreException, IOException {
        RecordStore versions = RecordStore.openRecordStore("versions", false);
        int version = -1;
        if( versions.getRecordSize(idx) == 4 )
            version = streams.openInput(versions, idx).readInt();
        if( version != current ) {
            deleteStore(name );
            DataOutputStream out = streams.openOutput();
            out.writeInt(current);
            streams.replaceRecord(versions, idx);
        }
        versions.closeRecordStore();
    }

    /**
     * Opens the favorites store, creating it when needed, and keeps it open for the other
     * favorites methods. Category 2 records are markers that hold only a contact id, and they are
     * skipped here. Returns null only when the list could not be created.
     */
    public final synchronized FavoriteList loadFavorites() {
        RecordEnumeration fe = null;
        FavoriteList favorites = null;
        try {
            favoritesStore = RecordStore.openRecordStore("favorites", true);
            favorites = FavoriteList.create(favoritesStore.getNumRecords());
            fe = favoritesStore.enumerateRecords(null, null, false);
            while( fe.hasNextElement() ) {
                int id = fe.nextRecordId();
                DataInputStream in = streams.openInput(favoritesStore, id);
                byte category = in.readByte();
                if( category != 2 ) {
                    // This rewinds to the category byte, because Favorite.readFrom() expects to
                    // read the whole record.
                    in.reset();
                    Favorite fav = new Favorite(id);
                    fav.readFrom(in);
                    favorites.appendEntry(fav);
                }
            }
        } catch(RecordStoreFullException ex) {
            showOutOfSpaceError();
        } catch (RecordStoreException e) {
        } catch (IOException ex) {
        } finally {
            if( fe != null ) {
                fe.destroy();
            }
        }
        return favorites;
    }

    /**
     * Returns the id that flush() returns for the new record, or -1 on failure. The id is the one
     * removeFavorite() and deleteFavorite() later use as fav.recordId.
     */
    public final synchronized int addFavorite(Favorite fav )  {
        try {
            DataOutputStream out = streams.openOutput();
            fav.writeTo(out);
            return streams.flush(favoritesStore);
        } catch(RecordStoreFullException ex) {
            showOutOfSpaceError();
        } catch (RecordStoreException e) {
        } catch (IOException ex) {
        }
        return -1;
    }

    private static void showOutOfSpaceError() {
        NavigationSettings appState = NavigationSettings.getInstance();
        Layer aw = NodeFactory.getInstance().create(
                "Error",
                "No more space in the RMS!!",
                AlertType2.INSTANCE, true );
        appState.navigator.showMessage(aw);
    }

    /**
     * A category 1 favorite is replaced in place by a 5-byte marker made of category 2 and the id,
     * which visitFavorites() then reports. A category 0 favorite is deleted. Other categories, and
     * failures, return -1.
     */
    public final synchronized byte removeFavorite(Favorite fav )  {
        try {
            if( fav.category == 1 ) {
                DataOutputStream out = streams.openOutput();
                out.writeByte(2);
                out.writeInt(fav.id);
                streams.replaceRecord(favoritesStore, fav.recordId);
                return 2;
            }
            if( fav.category == 0 ) {
                favoritesStore.deleteRecord( fav.recordId );
                return 3;
            }
        } catch(RecordStoreFullException ex) {
            showOutOfSpaceError();
        } catch (RecordStoreException e) {
        } catch (IOException ex) {
        }
        return -1;
    }

    /**
     * Deleting and recreating the empty store resets MIDP record ids to start again from 1.
     */
    private static void reopenFavorites() {
        try {
            if ( favoritesStore != null ) {
                favoritesStore.closeRecordStore();
                favoritesStore = null;
                RecordStore.deleteRecordStore("favorites");
            }
            favoritesStore = RecordStore.openRecordStore("favorites", true);
        } catch(RecordStoreException e) {
            System.out.println("Unable to restart the favorite rs e= " + e);
        }
    }

    /**
     * Only category 1 entries are deleted; any other category returns -1.
     */
    public final synchronized byte deleteFavorite(Favorite fav) {
        try {
            if( fav.category != 1 ) {
                return -1;
            }
            favoritesStore.deleteRecord( fav.recordId );
            // An emptied store is recreated so that record ids do not keep growing.
            if ( favoritesStore.getNumRecords() == 0 ) {
                reopenFavorites();
            }
            return 3;
        } catch (RecordStoreException e) {
        }
        return -1;        
    }

    /**
     * Passes each marker's contact id to the visitor as a string. Only 5-byte records can be
     * markers, which is one byte of category plus one int.
     */
    public final synchronized boolean visitFavorites(FavoriteVisitor visitor ) {
        RecordEnumeration fe = null;
        try {
            fe = favoritesStore.enumerateRecords(null, null, false);
            while( fe.hasNextElement() ) {
                int id = fe.nextRecordId();
                if( favoritesStore.getRecordSize(id) != 5 ) continue;
                DataInputStream in = streams.openInput(favoritesStore, id);
                byte category = in.readByte();
                if( category == 2 ) {
                    visitor.accept( String.valueOf(in.readInt()) );
                }
            }
        } catch(RecordStoreFullException ex) {
            showOutOfSpaceError();
            return false;
        } catch (RecordStoreException e) {
            return false;
        } catch (IOException ex) {
            return false;
        } finally {
            if( fe != null ) {
                fe.destroy();
            }
        }
        return true;
    }

    /**
     * Collects the contact ids of the favourites marked for deletion on the server into ids, as
     * visitFavorites() reports them.
     */
    public final boolean collectRemovedIds(final ArrayList ids) {
        return visitFavorites(new FavoriteVisitor() {
            public void accept(String favoriteId) {
                ids.add(favoriteId);
            }
        });
    }

    /**
     * Deletes every 5-byte category 2 marker. The enumeration was taken before the loop, so the
     * deletes do not disturb it.
     */
    public final synchronized boolean commit() {
        RecordEnumeration fe = null;
        try {
            fe = favoritesStore.enumerateRecords(null, null, false);
            while( fe.hasNextElement() ) {
                int id = fe.nextRecordId();
                if( favoritesStore.getRecordSize(id) != 5 ) continue;
                DataInputStream in = streams.openInput(favoritesStore, id);
                byte category = in.readByte();
                if( category == 2 ) {
                    favoritesStore.deleteRecord(id);
                }
            }
        } catch (RecordStoreException e) {
            return false;
        } catch (IOException ex) {
            return false;
        } finally {
            if( fe != null ) {
                fe.destroy();
            }
        }
        return true;
    }

    /**
     * Opens an existing record store with the specified name and checks
     * its version. A store with a different version is deleted.
     *
     * @param name the name of the record store
     * @param version the expected version of the record store
     * @return the opened record store
     * @throws RecordStoreNotFoundException if the store doesn't exist or has a different version
     * @throws RecordStoreException if there is fatal I/O operational issue
     */
    private RecordStore openChecked( String name, int version )
            throws RecordStoreException, IOException {
        RecordStore store = RecordStore.openRecordStore(name, false);
        int actual = readVersion(store);
        if( actual != version ) {
            try {
                store.closeRecordStore();
                RecordStore.deleteRecordStore(name);
            } catch( RecordStoreException e ) { }
            throw new RecordStoreNotFoundException("Found but with different version");
        }
        return store;
    }

    /**
     * Loads the user rights data from the RMS.
     *
     * @return <code>UserRights</code> if the data has been saved previously
     * to the RMS; <code>null</code> otherwise
     */
    public final UserRights loadUserRights() {
        RecordStore store = null;
        try {
            store = openChecked("userrights", 2);
            DataInputStream in = streams.openInput(store, 2);
            UserRights rights = new UserRights();
            rights.readFrom(in);
            return rights;
        } catch( RecordStoreNotFoundException e ) {
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) {}
        finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e) { }
            }
        }
        return null;
    }

    /**
     * Saves the user rights data to the RMS.
     *
     * @param newRights the user rights data to be saved; deletes the data from RS if
     * <code>null</code>.
     */
    public final void saveUserRights( UserRights newRights ) {
        // A null argument removes the stored rights, so the next load returns null.
        if (newRights == null) {
            try {
                deleteStore("userrights");
            } catch( RecordStoreException e ) {

            } return;
        }
        RecordStore store = null;
        try {
            store = createStore("userrights", 2);
            newRights.writeTo(streams.openOutput());
            streams.flush(store);
        } catch( RecordStoreFullException ex ) {
            ByteStore.showOutOfSpaceError();
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) {}
        finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e) { }
            }
        }
    }

    /**
     * Rewrites the whole store: record 1 holds version 0, record 2 holds an int 0, and the
     * messages follow from id 3. Old messages are loaded before createStore() deletes them. Each
     * index is reset to 3 + position, which matches the id of the fresh record and is the id
     * deleteUserMessage() later deletes.
     */
    public final void saveUserMessage(UserMessage newMessage) {
        RecordStore store = null;
        UserMessage[] oldMessages = loadUserMessages();
        try {
            store = createStore("usermessages", 0);
            DataOutputStream out = streams.openOutput();
            int oldLength = oldMessages == null ? 0 : oldMessages.length;
            out.writeInt( 0 );
            streams.flush(store);
            out = streams.openOutput();
            if (oldMessages != null) {
                for (int i = 0; i < oldLength; i++) {
                    oldMessages[i].index = 3 + i;
                    oldMessages[i].writeTo(out);
                    streams.flush(store);
                    out = streams.openOutput();
                }
            }
            // Example: with two old messages at ids 3 and 4, the new message gets index 5.
            newMessage.index = 3 + oldLength;
            newMessage.writeTo(out);
            streams.flush(store);
        } catch( RecordStoreFullException ex ) {
            ByteStore.showOutOfSpaceError();
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) {}
        finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e) { }
            }
        }
    }

    /**
     * Returns null when the store is missing, holds only its version record, or has a version
     * other than 0. A stale version also deletes the store.
     */
    public final UserMessage[] loadUserMessages() {
        RecordStore store = null;
        try {
            try {
                store = RecordStore.openRecordStore("usermessages", false);
            } catch( RecordStoreNotFoundException e ) {
                return null;
            }

            int storeNumRecords = store.getNumRecords();
            if( storeNumRecords == 1 ) return null;
            DataInputStream in = streams.openInput(store, 1);
            int version = in.readInt();
            if( version != 0 ) {
                store.closeRecordStore();
                RecordStore.deleteRecordStore("usermessages");
                return null;
            }
            // Two header records come before the messages, so five records mean three messages.
            int totalNumRecords = storeNumRecords - 2;
            UserMessage[] messages = new UserMessage[ totalNumRecords ];
            int i = 0;
            RecordEnumeration elements = store.enumerateRecords(null, null, false);
            while( elements.hasNextElement() ) {
                int rid = elements.nextRecordId();
                if( rid > 2 ) {
                    DataInputStream  inputElement = streams.openInput(store, rid);
                    UserMessage msg = new UserMessage();
                    msg.readFrom(inputElement);
                    messages[i] = msg;
                    i++;
                }
            }
            return messages;
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) {
        } finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e) { }
            }
        }
        return null;
    }

    /**
     * old.index must be the record id given by saveUserMessage().
     */
    public static void deleteUserMessage( UserMessage old ) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("usermessages", false);
            store.deleteRecord( old.index );
        } catch( RecordStoreException e ) {

        } finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e) { }
            }
        }
    }

    /**
     * Deletes the store with the specified name and creates a new
     * store under it with the specified version.
     *
     * @return RecordStore in which only one record filled with the version data
     * @throws RecordStoreException if creation failed for some reason
     * @throws IOException if there is fatal I/O operational issue
     */
    private RecordStore createStore( String name, int version )
            throws RecordStoreException, IOException {
        deleteStore( name );
        RecordStore store = RecordStore.openRecordStore( name, true );
        DataOutputStream out = streams.openOutput();
        out.writeInt(version);
        streams.flush(store);
        return store;
    }

    /**
     * Reads the store's version from the given record store. It is expected
     * that version is saved into the first record with index one.
     *
     * @return the version of the record store or -1 if it couldn't be read
     * @throws RecordStoreException if there is fatal I/O operational issue
     * @throws IOException if the first record cannot be read for some reason
     */
    private int readVersion(RecordStore store) throws RecordStoreException, IOException {
        // Record 1 must be exactly one int. Any other size gives -1, which matches no expected
        // version.
        DataInputStream in = streams.openInput(store, 1);
        if (in.available() != 4) return -1;
        return in.readInt();
    }

    /**
     * Deletes a recordstore of such name if it exists.
     *
     * @param name The string identifying the recordstore
     * @throws RecordStoreException if fatal I/O error occured
     */
    private static void deleteStore( String name ) throws RecordStoreException {
        // A store that does not exist is not an error. Other storage failures are passed to the
        // caller.
        try {
            RecordStore.deleteRecordStore(name);
        } catch( RecordStoreNotFoundException e ) {
            // may not exist
        }
    }

    /**
     * Reads the search descriptor object from its recordstore.
     *
     * @return <code>SearchDescriptor</code> if the recordstore exists or
     * <code>null</code> if either it doesn't exist or the I/O error happened
     * during reading descriptor data
     */
    public final synchronized SearchDescriptor loadSearchDescriptor() {
        RecordStore store = null;
        SearchDescriptor desc = null;
        try {
            store = openChecked("searchdescriptor", 4);
            DataInputStream descDataStream = streams.openInput(store, 2);
            SearchDescriptor loaded = new SearchDescriptor();
            loaded.readFrom(descDataStream);
            desc = loaded;
        } catch( RecordStoreNotFoundException e ) {
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) {}
        finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e ) {
                    
                }
            }
        }
        return desc;
    }

    /**
     * Saves the application's current search descriptor object.
     */
    public final synchronized void saveSearchDescriptor() {
        // Nothing is saved when no descriptor is set, and any stored copy is kept.
        SearchDescriptor desc = NavigationSettings.getInstance().user;
        if( desc == null ) return;
        
        RecordStore store = null;
        try {
            store = createStore("searchdescriptor", 4);
            desc.writeTo(streams.openOutput());
            streams.flush(store);
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) {}
        finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e ) { }
            }
        }
    }

    /**
     * Record 2 holds the title, an int count, and that many categories. A missing store, or one
     * with a version other than 1, leaves the options unchanged.
     */
    public final synchronized void loadSearchCategories() {
        RecordStore store = null;
        try {
            store = openChecked("searchcategories", 1);
            DataInputStream descDataStream = streams.openInput(store, 2);
            String title = descDataStream.readUTF();
            SearchCategory[] categories;
            int size = descDataStream.readInt();
            categories = new SearchCategory[size];
            for( int i = 0; i < size; i++ ) {
                categories[i] = new SearchCategory();
                categories[i].readFrom(descDataStream);
            }
            NavigationSettings.getInstance().setOptions(categories, title);
        } catch( RecordStoreNotFoundException e ) {
            // the store hadn't been saved
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) {}
        finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e ) { }
            }
        }
    }

    public final synchronized void saveSearchCategories(SearchCategory[] cats, String title) {
        RecordStore store = null;
        try {
            store = createStore("searchcategories", 1);
            DataOutputStream out = streams.openOutput();
            out.writeUTF(title);
            out.writeInt(cats.length);

            for( int i = 0; i < cats.length; i++ ) {
                cats[i].writeTo(out);
            }
            streams.flush(store);
        } catch( RecordStoreException ex ) {
        } catch( IOException ex ) {}
        finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch( RecordStoreException e ) {
                    
                }
            }
        }
    }
}
