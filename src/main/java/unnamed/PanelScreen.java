/*
 * Action with code 1 whose command is a new GpsTracker for the owner.
 */
package unnamed;

public final class PanelScreen extends Action {
   public final int getCode() {
      return 1;
   }

   public final Callback createCommand() {
      return new GpsTracker(this.owner);
   }

   public PanelScreen(int id, RecordBase record) {
      super(id, record);
   }
}
