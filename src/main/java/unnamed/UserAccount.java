package unnamed;

/**
 * The kind of the logged-in account: an administrator account, or an anonymous one (not yet
 * registered with a user name).
 */
public final class UserAccount {
    public boolean admin;
    /**
     * A new instance is anonymous and not an administrator.
     */
    public boolean anonymous = true;
}
