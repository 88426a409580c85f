package unnamed;

/**
 * Told by a {@link Form} when the value of one of its widgets changed.
 */
public interface FormListener {

    /**
     * Receives the widget whose value changed; the form itself is not passed.
     */
    void onItemChanged(Widget widget);
}
