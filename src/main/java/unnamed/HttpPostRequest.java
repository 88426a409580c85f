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
         if ( this.responseCode == 200 && this.checkContentType() != 0 ) {
            this.responseCode = 0;
         }
      } catch ( IOException e ) {
         NavigationSettings.getInstance().navigator.handleError();
      }

      if ( this.responseCode == 200 ) {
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
      if ( this.responseCode != 200 ) {
         this.status = HttpConnector.computeStatus( 65536, this.responseCode );
         return this.source.reportFailure( this.url, this.responseCode );
      } else {
         int resultCode = 0;
         // Reader result 1 carries a server error count, 2 and 4 stop without retry, 3 reports a
         // failure with code 0, and any other value counts as an empty response.
         switch ( resultCode = this.reader.resultCode ) {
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
      this.connection = HttpConnector.createConnection( this.url + "/xmlfile" );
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
      NavigationSettings.getInstance().getVoice().log( message );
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
