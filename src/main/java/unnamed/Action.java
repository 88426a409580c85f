/*
 * Base for actions that carry a type code and an owning record; fire() passes this action to the
 * owner's onAction only when isEnabled() returns true, which is always unless a subclass overrides
 * it.
 */
package unnamed;

public abstract class Action {

    public int kind;
    public RecordBase owner;

    public abstract int getCode();

    public String getLabel() {
        return null;
    }

    public Action(int actionType, RecordBase actionParams) {
        kind = actionType;
        owner = actionParams;
    }

    public boolean isEnabled() {
        return true;
    }

    // Fire the action if enabled, notifying the owner
    public final void fire() {
        if (isEnabled()) {
            owner.onAction(this);
        }
        return;
    }

    public abstract Callback createCommand();
}
