/*
 * Builds sounds for navigation events. The first playSound parses the prompt definitions from the
 * shared NavigationSettings, and later calls reuse them. The MediaSource for each event is wrapped
 * in a Marker whose priority depends on the event type. announceStep reads the session under its
 * lock and enqueues a sound for each step once. playSound and endOfTurnSignal are synchronized on
 * this object.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.MediaException;

public abstract class Layout {    

    public NavigationSettings context;

    public SoundConductor listener;

    private PromptSource prompts = null;

    public Layout(SoundConductor conductor) {
        this.context = NavigationSettings.getInstance();
        this.listener = conductor;
    }

    public final synchronized Marker playSound(int eventType,
            ListItem2 from, int fromCX, ListItem2 to,
            int toCX, int ext) {
        // A parse failure returns null and leaves prompts null, so the next call tries parsing
        // again.
        if (this.prompts == null) {
            try {
                this.prompts = SyntaxParser.parse(this.context);
            } catch (IOException ex) {
                return null;
            }
        }

        Marker mo = null;
        MediaSource md = null;
        try {
            if (this.prompts != null) {
                md = this.prompts.create(eventType, from, fromCX, to, toCX, ext);
            }
        } catch (IllegalStateException ex) {
            md = null;
        }

        if (md != null) {
            try {
                mo = Marker.fromSource(md);
            } catch (MediaException ex) {
                return null;
            }
        }

        if (mo != null) {
            // Event 1 gets -100, event 6 gets -10, event 3 gets 10 and event 4 gets 100; event 2
            // and all others get 0.
            switch (eventType) {
                case 1:
                    mo.priority = -100;
                    break;
                case 2:
                    mo.priority = 0;
                    break;
                case 3:
                    mo.priority = 10;
                    break;
                case 4:
                    mo.priority = 100;
                    break;
                case 6:
                    mo.priority = -10;
                    break;
                default:
                    mo.priority = 0;
                    break;
            }
        }

        return mo;
    }

    /** The step announceStep last announced. */
    private ListItem2 announced;

    /** For announceStep: the event to say for the step at this distance (metres), -1 for none yet. */
    protected int stepEvent(ListItem2 step, int distance) {
        // The base version always returns -1, so announceStep says nothing unless a subclass
        // overrides this.
        return -1;
    }

    /**
     * Shared by the turn announcers: while the session is guided (state 3) and not paused, says
     * each step once, with the event stepEvent chooses for it.
     */
    protected final void announceStep(NavState session) {
        ListItem2 item;
        int distance;
        ListItem2 next;
        int nextDistance;
        // The fields are copied inside the lock, so stepEvent and playSound run without holding
        // the session.
        synchronized (session) {
            if (session.state != 3 || session.paused) {
                return;
            }
            item = session.currentItem;
            distance = session.distance;
            next = session.nextItem;
            nextDistance = session.nextDistance;
        }
        if (item == null || item == this.announced) {
            return;
        }
        int event = stepEvent(item, distance);
        if (event >= 0) {
            // announced is set only when an event is chosen, so a step with no event yet is
            // checked again on the next call.
            this.announced = item;
            // playSound can return null, and the listener receives that value as it is.
            this.listener.enqueue(playSound(event, item, distance, next, nextDistance, 0));
        }
    }

    public final synchronized Marker endOfTurnSignal() {
        Marker result = null;
        try {
            result = new PlayerWrapper("endofturn");
        } catch (MediaException ex) {
            return null;
        }

        // The same priority as event 6 in playSound.
        result.priority = -10;

        return result;
    }
}
