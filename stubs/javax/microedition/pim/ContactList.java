// Stand-in for JSR-75 javax.microedition.pim.ContactList.
package javax.microedition.pim;

/** The phone's contacts: a PIM list whose items are {@link Contact}s. */
public interface ContactList extends PIMList {
}
