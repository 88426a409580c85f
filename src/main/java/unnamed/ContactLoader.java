package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

/**
 * Reads the phone's contacts (JSR-75 PIM) into NavigationSettings once, in the background:
 * {@code contacts} gets those with an e-mail address, {@code matchedContacts} those with a phone
 * number, and the name format follows the name field the phone's list supports.
 * {@code contactsState} tells the screens how far it is: CONTACTS_LOADING while loading,
 * CONTACTS_LOADED when loaded, CONTACTS_UNREADABLE when the phone's contacts cannot be read (no
 * PIM, or access refused).
 */
public final class ContactLoader implements Runnable {
    /**
     * Static and never reset, so contacts load once per run, even for another settings object, and
     * a failed load is not tried again.
     */
    private static boolean started;

    private final NavigationSettings game;

    private ContactLoader(NavigationSettings game) {
        this.game = game;
    }

    /**
     * Starts the loading unless it was started before.
     */
    public static synchronized void start(NavigationSettings game) {
        // synchronized, so two callers cannot both pass this check and start two threads.
        if (started) {
            return;
        }
        started = true;
        // The state is set before the thread starts, so a screen looking right after start sees
        // loading.
        game.contactsState = NavigationSettings.CONTACTS_LOADING;
        new Thread(new ContactLoader(game)).start();
    }

    public final void run() {
        ContactList list = null;
        try {
            // Read-only access; opening may ask the user for permission and can throw, which the
            // catch turns into unreadable.
            list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            // The formatted name is one string; otherwise the name parts are joined.
            if (list.isSupportedField(Contact.FORMATTED_NAME)) {
                game.setNameFormat(4, true);
            } else if (list.isSupportedField(Contact.NAME)) {
                game.setNameFormat(5, false);
            }
            Vector withEmail = new Vector();
            Vector withPhone = new Vector();
            Enumeration items = list.items();
            while (items.hasMoreElements()) {
                Contact contact = (Contact) items.nextElement();
                // A contact with both an e-mail address and a number goes into both arrays.
                if (contact.countValues(Contact.EMAIL) > 0) {
                    withEmail.addElement(contact);
                }
                if (contact.countValues(Contact.TEL) > 0) {
                    withPhone.addElement(contact);
                }
            }
            // Both arrays are set before the state says loaded.
            game.contacts = toArray(withEmail);
            game.matchedContacts = toArray(withPhone);
            game.contactsState = NavigationSettings.CONTACTS_LOADED;
        } catch (Throwable e) {
            // A phone without the PIM API, a refused permission or an unreadable list.
            game.contactsState = NavigationSettings.CONTACTS_UNREADABLE;
        } finally {
            // Closed on both paths; a failing close is ignored so it cannot change the state
            // already set.
            if (list != null) {
                try {
                    list.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static Contact[] toArray(Vector contacts) {
        Contact[] array = new Contact[contacts.size()];
        contacts.copyInto(array);
        return array;
    }
}
