/*
 * Single-method callback; each implementer does its own per-update work in update.
 */
package unnamed;

public interface Updatable {
 void update();
}
