package unnamed;

/**
 * Builds the clips of a guidance event: the event type, the current step and the next step with
 * their announced distances, and an extra value.
 */
public interface PromptSource {

    /**
     * One call builds the clips for one guidance event.
     */
    MediaSource create(int eventType, ListItem2 from, int fromCX, ListItem2 to, int toCX, int ext);
}
