/*
 * Abstract item listener carrying a layer; INSTANCE's onAction does nothing.
 */
package unnamed;

public abstract class AlertType2 implements ItemListener {
    public static final AlertType2 INSTANCE = new AlertType2() {
        public final void onAction() {
        }
    };
    public Layer layer;
}
