package unnamed;

/**
 * Root of the screen hierarchy: everything the navigator can show derives from it.
 */
public abstract class UiComponent {
}
