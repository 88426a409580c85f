package unnamed;

/**
 * A focusable item of a page (link, button, form field): the page moves the focus between
 * items with enter/exit and a form submits each field's name and value.
 */
public interface Paintable {

    /** True when the item is not shown and cannot take the focus. */
    boolean isHidden();

    /** The item takes the focus; returns whether it accepted it. */
    boolean enter();

    /** The item loses the focus. */
    void exit();

    String getName();

    String getValue();
}
