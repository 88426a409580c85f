/*
 * Passes user data to the inherited game, then calls navigate afterwards.
 */
package unnamed;

public abstract class AbstractDispatcher extends BaseScreen {
   public final void dispatch( UserData data ) {
      super.game.process( data );
      super.navigate();
   }
}
