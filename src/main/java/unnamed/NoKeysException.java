/*
 * Exception with a fixed hardware-keys message and an integer code.
 */
package unnamed;

public final class NoKeysException extends Exception {
   public final int  code;

   public NoKeysException( int code ) {
      super( "No hardware keys available" );
      this.code = code;
   }
}
