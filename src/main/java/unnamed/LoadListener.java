/*
 * Marks a Paintable as a load listener; declares no members of its own.
 */
package unnamed;

public interface LoadListener extends Paintable {
}
