package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

public class HttpPostRequest {
   public HttpConnector     source;
   public HttpConnection    connection;
   public int               bufferSize;
   public int               status;
   public int               responseCode;
   public String            url;
   public OutputStream      outputStream;
   public InputStream       inputStream;
   private ResponseReader   reader;

   /**
    * Builds an UploadRequest and opens its connection while holding the connector's lock, so the
    * base URL and buffer size are read as one consistent pair.
    */
   public static HttpPostRequest open( HttpConnector connector ) throws java.io.IOException {
      HttpPostRequest request = new UploadRequest( connector );
      synchronized ( connector ) {
         request.url = connector.baseUrl;
         request.bufferSize = connector.getBufferSize();
         request.openConnection();
      }

      return request;
   }

   public HttpPostRequest( HttpConnector source ) {
      this.source = source;
   }

   /**
    * Sends one request to the server and keeps what the reply carries where the program reads it.
    * The type is that of the NavigationSettings message asking for it: 2 top regions (payload the
    * regions' crc), 3 favourites (payload the FavoriteList), 4 user rights, 8 search descriptor
    * (payload the SearchDescriptor held), 5 a route (payload the PositionSource it fills), 6 a
    * submitted request without a sender of its own (payload the position report, UserTrackItem), 11
    * favourites checksum (payload the crc), 13 search
    * categories (payload their crc), 14 the send wizard's e-mail (payload its LocationRequest), 15
    * a search (payload the LocationRequest, its page prepared), 19 the details of a search hit
    * (payload the NamedEntry);
    * screen 13 also sends 9, the account's user request (payload the UserRights), and 21, the
    * activation of its phases 21 and 22. The request goes again
    * while handleResponse asks for it. Returns the status word, 0 when the reply was kept.
    */
   public static int send( int type, Object payload ) throws java.io.IOException {
      NavigationSettings game = NavigationSettings.getInstance();
      boolean again;
      int status;
      do {
         // Transaction ids only grow, as the favourites list needs for each synchronisation.
         int transaction = BackgroundTask.nextId();
         HttpPostRequest request = open( game.store );
         try {
            ResponseReader reply = null;
            try {
               WfRequestBuilder builder = new WfRequestBuilder( request.outputStream, HttpConnector.DEFAULT_CHARSET, transaction );
               if ( type == 3 ) {
                  status = builder.writeFavoritesRequest( (NavigatorScreen) payload );
                  if ( status != 0 ) {
                     return status;
                  }
               } else if ( type == 14 ) {
                  // The e-mail writers write the whole document.
                  ( (LocationRequest) payload ).writeEmail( builder );
               } else if ( type == 19 ) {
                  builder.writePoiInfo( (NamedEntry) payload );
               } else if ( type == 21 ) {
                  // The registration with the details setAddress (the activation page) or
                  // setActivation (the descriptor's WF-Activation code) keep, in their order, the
                  // user key and the hardware keys.
                  builder.writeRegistration( game.street, game.flagged, game.town, game.region, game.countryCode, false );
               } else {
                  builder.writeHeader( false );
                  switch ( type ) {
                     case 2:
                        builder.writeTopRegion( payload != null ? (String) payload : "", transaction );
                        break;
                     case 4:
                        builder.writeUserCap( transaction );
                        break;
                     case 5:
                        builder.writeRouteRequestBody( (PositionSource) payload, transaction );
                        break;
                     case 6:
                        UserTrackItem report = (UserTrackItem) payload;
                        builder.writeTrackAdd( new SavedPlace[] { new SavedPlace( report.latitude, report.longitude, report.course, report.time ) }, transaction );
                        break;
                     case 8:
                        builder.writeSearchDesc( (SearchDescriptor) payload, transaction );
                        break;
                     case 11:
                        builder.writeFavoritesCrc( (String) payload, transaction );
                        break;
                     case 13:
                        builder.writeCategoryList( (String) payload, transaction );
                        break;
                     case 15:
                        LocationRequest search = (LocationRequest) payload;
                        builder.writeCompactSearch( search, transaction, search.startIndex, search.endIndex, 0, search.heading );
                        break;
                     case 9:
                        builder.writeUserRequest( (UserRights) payload, transaction );
                        break;
                     default:
                        throw new IllegalArgumentException();
                  }
                  builder.close();
               }
               if ( request.execute() ) {
                  try {
                     reply = request.createReader();
                  } catch ( ReaderException e ) {
                     // A reply that is no document counts as a broken reply.
                     request.responseCode = 0;
                  }
               }
               again = request.handleResponse();
               status = request.status;
            } finally {
               request.close();
            }
            if ( !again && status == 0 && reply != null ) {
               keep( type, payload, transaction, reply, game );
            }
         } finally {
            // The favourites can be edited again once their synchronisation is over.
            if ( type == 3 ) {
               ( (NavigatorScreen) payload ).resetDirty( transaction );
            }
         }
      } while ( again );
      return status;
   }

   /**
    * Puts a reply where the program reads it: the record store and the settings.
    */
   private static void keep( int type, Object payload, int transaction, ResponseReader reply, NavigationSettings game ) {
      ByteStore storage = ByteStore.getInstance();
      switch ( type ) {
         case 2:
            if ( !reply.unchanged ) {
               TopRegion[] regions = new TopRegion[reply.regions.size()];
               reply.regions.copyInto( regions );
               storage.saveTopRegions( regions, reply.crc != null ? reply.crc : "" );
            }
            break;
         case 3:
            NavigatorScreen list = (NavigatorScreen) payload;
            for ( int i = 0; i < reply.favorites.size(); i++ ) {
               Favorite f = (Favorite) reply.favorites.elementAt( i );
               list.addEntry( transaction, f.id, f.name, f.description, f.getLatitude(), f.getLongitude(), f.extras );
            }
            for ( int i = 0; i < reply.deletedIds.size(); i++ ) {
               list.removeEntryById( transaction, ( (Integer) reply.deletedIds.elementAt( i ) ).intValue() );
            }
            // The entries sent as new came back with their server ids above; the local copies go.
            list.deactivate( transaction );
            game.setNote( reply.crc != null ? reply.crc : "" );
            break;
         case 4:
            if ( reply.rights != null ) {
               // The rights join the account the user logged in with.
               UserRights account = game.guidance;
               if ( account != null ) {
                  account.voiceSupported = reply.rights.voiceSupported;
                  account.voiceEnabled = reply.rights.voiceEnabled;
               } else {
                  account = reply.rights;
               }
               game.setGuidance( account );
               storage.saveUserRights( account );
            }
            break;
         case 9:
            // The server took the account: the new password is its password now, and the pin
            // has been sent.
            UserRights account = (UserRights) payload;
            if ( account.newPassword != null ) {
               account.password = account.newPassword;
               account.newPassword = null;
            }
            account.pin = null;
            storage.saveUserRights( account );
            PersistentStorage.getInstance().accountName = account.userName;
            if ( game.account == null ) {
               game.account = new UserAccount();
            }
            game.account.anonymous = false;
            break;
         case 21:
            // Only the server's answer makes a user key a licence.
            if ( reply.uin != null && reply.uin.length() > 0 ) {
               storage.confirm( reply.uin );
            }
            break;
         case 8:
            if ( !reply.unchanged && reply.descriptor != null ) {
               game.user = reply.descriptor;
               storage.saveSearchDescriptor();
            }
            break;
         case 11:
            if ( reply.crcMatch ) {
               game.setNote( (String) payload );
            } else {
               game.addDefaultEntry();
            }
            break;
         case 5:
            // A route no longer asked for (cancelled, or replaced by a newer one) is not committed.
            ( (PositionSource) payload ).setPath( reply );
            game.commitRoute( (PositionSource) payload, true );
            break;
         case 13:
            if ( !reply.unchanged ) {
               SearchCategory[] categories = new SearchCategory[reply.categories.size()];
               reply.categories.copyInto( categories );
               String crc = reply.crc != null ? reply.crc : "";
               storage.saveSearchCategories( categories, crc );
               game.setOptions( categories, crc );
            }
            break;
         case 15:
            ( (LocationRequest) payload ).addResults( reply.hits, reply.totalHits );
            break;
         case 19:
            ( (NamedEntry) payload ).setData( null, reply.hitName, reply.hitInfo );
            break;
      }
      showMessages( reply, storage, game );
   }

   /**
    * Keeps the messages for the user a reply carries in the "usermessages" store and shows each
    * stored message in a dialog; confirming it deletes it from the store.
    */
   private static void showMessages( ResponseReader reply, ByteStore storage, NavigationSettings game ) {
      for ( int i = 0; i < reply.messages.size(); i++ ) {
         String text = ( (String[]) reply.messages.elementAt( i ) )[1];
         if ( text != null ) {
            UserMessage message = new UserMessage();
            message.text = text;
            storage.saveUserMessage( message );
         }
      }
      UserMessage[] stored;
      if ( reply.messages.size() == 0 || game.navigator == null || ( stored = storage.loadUserMessages() ) == null ) {
         return;
      }
      for ( int i = 0; i < stored.length; i++ ) {
         final UserMessage message = stored[i];
         // A message of this reply has its header as the title; one kept from before has none.
         String title = "";
         for ( int j = 0; j < reply.messages.size(); j++ ) {
            String[] sent = (String[]) reply.messages.elementAt( j );
            if ( sent[0] != null && sent[1] != null && sent[1].equals( message.text ) ) {
               title = sent[0];
            }
         }
         game.navigator.showMessage( NodeFactory.getInstance().create( title, message.text, new ItemListener() {
            public final void onAction() {
               ByteStore.deleteUserMessage( message );
            }
         }, false ) );
      }
   }

   /**
    * Closes input, output and connection in that order; each close is guarded alone, so one
    * failure still lets the rest close, and nulling makes a second call do nothing.
    */
   public final void close() {
      try {
         if ( this.inputStream != null ) {
            this.inputStream.close();
            this.inputStream = null;
         }
      } catch ( IOException e ) {
      }

      try {
         if ( this.outputStream != null ) {
            this.outputStream.close();
            this.outputStream = null;
         }
      } catch ( IOException e ) {
      }

      try {
         if ( this.connection != null ) {
            this.connection.close();
            this.connection = null;
         }
      } catch ( IOException e ) {
      }
   }

   public final Utf8Writer createWriter() throws java.io.IOException {
      return new Utf8Writer( this.outputStream, "UTF-8", this.bufferSize );
   }

   /**
    * Returns true only on HTTP 200 with a text/xml content type; any IOException is passed to the
    * navigator's error handler and ends up as a false result with responseCode 0.
    */
   public final boolean execute() throws java.io.IOException {
      this.responseCode = 0;

      try {
         this.prepare();
         this.responseCode = this.connection.getResponseCode();
         // A 200 response whose content type is not text/xml is treated as a failure by resetting
         // the code to 0.
         if ( this.responseCode == HttpConnection.HTTP_OK && this.checkContentType() != 0 ) {
            this.responseCode = 0;
         }
      } catch ( IOException e ) {
         NavigationSettings.getInstance().navigator.handleError();
      }

      if ( this.responseCode == HttpConnection.HTTP_OK ) {
         // The input stream is opened only after success, so createReader must not be called when
         // execute returned false.
         this.openInputStream();
         return true;
      } else {
         return false;
      }
   }

   public final ResponseReader createReader() throws ReaderException, java.io.IOException {
      this.reader = new ResponseReader( this.inputStream, HttpConnector.DEFAULT_CHARSET );
      return this.reader;
   }

   /**
    * Turns the response into a status word and returns true when the caller should try again; on
    * HTTP 200 it needs createReader to have run first.
    */
   public final boolean handleResponse() {
      if ( this.responseCode != HttpConnection.HTTP_OK ) {
         this.status = HttpConnector.computeStatus( 65536, this.responseCode );
         return this.source.reportFailure( this.url, this.responseCode );
      } else {
         // Reader result 1 carries a server error count, 2 and 4 stop without retry, 3 reports a
         // failure with code 0, and any other value counts as an empty response.
         switch ( this.reader.resultCode ) {
            case 1:
               int count = this.reader.count;
               String message = this.reader.message;
               if ( message != null && Platform.supportsMessages() ) {
                  log( message );
               }

               return this.handleErrorCode( count );
            case 2:
               this.status = 0x020000;
               return false;
            case 3:
               this.status = 0x010000;
               return this.source.reportFailure( this.url, 0 );
            case 4:
               this.status = HttpConnector.computeStatus( 0x030000, this.reader.errorCode );
               return false;
            default:
               this.status = 0;
               this.source.notifyEmpty( this.url );
               return false;
         }
      }
   }

   /**
    * The request goes to the base URL with "/xmlfile" added; the output stream is opened last,
    * after the method and headers are set, since they cannot be changed once writing starts.
    */
   public void openConnection() throws IOException {
      this.connection = HttpConnector.open( this.url + "/xmlfile" );
      this.connection.setRequestMethod( "POST" );
      this.connection.setRequestProperty( "Content-Type", "text/xml; charset=\"UTF-8\"" );
      this.source.configure( this.connection );
      this.outputStream = this.connection.openOutputStream();
   }

   /**
    * Hook that runs right before the response code is read; it does nothing here.
    */
   public void prepare() throws IOException {
   }

   public int checkContentType() {
      String type;
      // Returns 0 when the type begins with "text/xml", otherwise -1, including when there is no
      // type header.
      return ( type = this.connection.getType() ) != null && type.startsWith( "text/xml" ) ? 0 : -1;
   }

   public void openInputStream() throws IOException {
      this.inputStream = this.source.openInput( this.connection );
   }

   public static void log( String message ) {
      NavigationSettings.getInstance().getCursor().log( message );
   }

   /**
    * Maps a server error code to a status group; only -210 and -211 can return true, asking for a
    * retry.
    */
   public final boolean handleErrorCode( int code ) {
      switch ( code ) {
         case -402:
         case -401:
         case -206:
         case -201:
         case -5:
            this.status = HttpConnector.computeStatus( 0x040000, code );
            return false;
         case -214:
            this.status = HttpConnector.computeStatus( 0x040000, code );
            return false;
         case -211:
         case -210:
            // The retry counter lives on the shared connector and is never reset here, so the
            // limit of 25 covers every request made through it.
            ++this.source.retryCount;

            if ( this.source.retryCount > 25 ) {
               this.status = HttpConnector.computeStatus( 0x030000, 2 );
               return false;
            }

            return true;
         case -207:
         case -202:
            this.status = HttpConnector.computeStatus( 0x050000, code );
            return false;
         default:
            // Codes -311 to -301, both included, form their own status group; every other unlisted
            // code goes to the general group.
            if ( code >= -311 && code <= -301 ) {
               this.status = HttpConnector.computeStatus( 0x060000, code );
            } else {
               this.status = HttpConnector.computeStatus( 0x080000, code );
            }

            return false;
      }
   }
}
