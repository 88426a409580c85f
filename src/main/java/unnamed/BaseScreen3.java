/*
 * Base screen that reports itself unavailable unless a subclass overrides isAvailable.
 */
package unnamed;

public abstract class BaseScreen3 extends BaseScreen {
    public boolean isAvailable() {
        return false;
    }
}
