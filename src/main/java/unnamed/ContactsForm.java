/*
 * Lets the user pick a contact and one of its field 115 values, or fall back to typed search text.
 * The constructor starts contact loading, queues an alert while loading is still in progress, and
 * appends a disabled submit button, a contact dropdown, a search field and a value dropdown to one
 * form. onShow fills the contact dropdown once matched contacts exist, and the two listeners
 * switch between the search field and the value dropdown and keep selectedName up to date.
 * isShowEmpty, getSelectedName and getSearchText expose the result, and the static accessors give
 * the anonymous listeners access to the private fields.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.pim.Contact;

public final class ContactsForm extends FormScreen {
    private Form form;
    private DropdownList contactList;
    private DropdownList selectionList;
    private TextInputField searchField;
    private ActionButton submitCommand;
    /**
     * Starts true, matching the initial state in which the value dropdown is hidden; the contact
     * listener sets it to false only while a contact's values are shown.
     */
    private boolean showEmpty = true;
    private String selectedName;
    private Contact[] contacts;

    private ItemListener contactListener =
        new ItemListener() {
            // Does nothing until contacts are loaded, because the dropdown's indices are mapped
            // onto the contacts array.
            public final void onAction() {
                if (ContactsForm.getContacts(ContactsForm.this) != null) {
                    int selectedIndex =
                        ContactsForm.getContactList(ContactsForm.this).selectedIndex;
                    String[] newItems;
                    // Entry 0 is the leading resource entry added by populateList, not a contact,
                    // so it hides the value dropdown and shows the search field instead.
                    if (selectedIndex == 0) {
                        ContactsForm
                            .getSelectionList(ContactsForm.this)
                            .setVisible(false);
                        ContactsForm
                            .getSearchField(ContactsForm.this)
                            .setVisible(true);
                        ContactsForm.setShowEmpty(ContactsForm.this, true);
                    } else {
                        // Subtracting 1 skips the leading entry: dropdown index 3 reads
                        // contacts[2]. The array is sized by how many field 115 values that
                        // contact holds.
                        newItems =
                            new String
                            [ContactsForm
                                .getContacts(ContactsForm.this)
                                [selectedIndex - 1]
                                .countValues(115)];
                        for (int i = 0; i < newItems.length; i++) {
                            newItems[i] =
                                ContactsForm
                                    .getContacts(ContactsForm.this)
                                    [selectedIndex - 1]
                                    .getString(115, i);
                            // The first value becomes the default choice, matching the dropdown's
                            // initial selection of index 0; if the contact has no values,
                            // selectedName keeps its previous value.
                            if (i == 0) {
                                ContactsForm
                                    .setSelectedName(
                                        ContactsForm.this,
                                        newItems[i]);
                            }
                        }
                        // Index 0 is preselected, which agrees with the default name set in the
                        // loop above.
                        ContactsForm.getSelectionList(ContactsForm.this).setItems(newItems, 0);
                        ContactsForm.getSelectionList(ContactsForm.this).setVisible(true);
                        ContactsForm.getSearchField(ContactsForm.this).setVisible(false);
                        ContactsForm.setShowEmpty(ContactsForm.this, false);
                    }
                    // The form's onShow is called again so it picks up the visibility changes made
                    // above.
                    ContactsForm.getForm(ContactsForm.this).onShow();
                }
            }
        };
    private ItemListener selectionListener =
        new ItemListener() {
            public final void onAction() {
                // Reads the item at the current selection of the value dropdown.
                Object item =
                    ContactsForm
                        .getSelectionList(ContactsForm.this)
                        .getItem(
                        ContactsForm
                            .getSelectionList(ContactsForm.this)
                            .selectedIndex);
                // Any missing or non-String item clears the name to the empty string rather than
                // leaving an old value.
                if (item != null && item instanceof String) {
                    ContactsForm
                        .setSelectedName(
                            ContactsForm.this,
                            (String) item);
                } else {
                    ContactsForm.setSelectedName(ContactsForm.this, "");
                }
            }
        };

    public ContactsForm() {
        // Loading is started first so that contactsState reflects it when checked on the next
        // line.
        ContactLoader.start(this.game);
        // In CONTACTS_LOADING an alert is queued before the form is built.
        if (this.game.contactsState == NavigationSettings.CONTACTS_LOADING){
            this.game.messages
                    .add(
                            new Message(
                                    1,
                                    50, this.resources.get((short) 250)));
        }

        // May still be null if loading has not finished; onShow reads the field again later.
        this.contacts = this.game.matchedContacts;
        // Touch and non-touch devices get different resource strings for the form's list header.
        if (Platform.isTouchDevice()) {
            this.form =
                new Form(
                    new ItemList(resources.get((short) 738)), Anchor.FULL_WIDTH);
        } else {
            this.form =
                new Form(
                    new ItemList(resources.get((short) 309)), Anchor.FULL_WIDTH);
        }

        this.contactList =
            new DropdownList("", contactListener, Anchor.LIST_STYLE);
        // Both dropdowns start hidden; populateList shows the contact dropdown once contacts
        // exist, and the contact listener shows the value dropdown.
        this.contactList.setVisible(false);
        this.selectionList =
            new DropdownList("", selectionListener, Anchor.LIST_STYLE);
        this.selectionList.setVisible(false);

        String defaultMessage = resources.get((short) 703);
        this.searchField =
            new TextInputField(
                defaultMessage,
                resources.get((short) 316),
                "",
                3,
                Anchor.SMALL);

        // The submit button is added disabled, and nothing shown in this class enables it.
        this.submitCommand =
            new ActionButton(
                null, null, null, resources.get((short) 310), true);
        ((Widget) submitCommand).disabled = true;

        // The append order fixes item positions: submit button, contact dropdown, search field,
        // value dropdown.
        this.form.append(submitCommand);
        this.form.append(contactList);
        this.form.append(searchField);
        this.form.append(selectionList);

        this.form.setHeader(this.title);
        this.form.setHeader(this.helpText);
    }

    public final boolean isShowEmpty() {
        return this.showEmpty;
    }

    public final String getSelectedName() {
        return this.selectedName;
    }

    public final String getSearchText() {
        return this.searchField.text;
    }

    public final void attach(Display display) {
        this.form.show(display);
    }

    public final boolean isAvailable() {
        return true;
    }

    /**
     * Reloads contacts on every show until they are non-null, so a form built during loading fills
     * in once loading completes.
     */
    public final void onShow() {
        if (contacts == null){
            this.contacts = this.game.matchedContacts;
        }
        this.populateList();
    }

    private void populateList() {
        // With no contacts yet, the contact dropdown stays hidden and untouched.
        if (this.contacts == null) {
            return;
        }
        this.contactList.setVisible(true);

        // One extra slot holds the leading resource entry: 2 contacts give 3 items, with names at
        // indices 1 and 2.
        String[] newItems = new String[this.contacts.length + 1];
        newItems[0] = resources.get((short) 203);

        for (int i = 0; i < this.contacts.length; i++) {
            newItems[i + 1] =
                this.game.formatContactName(this.contacts[i]);
        }

        this.contactList.setItems(newItems, 0);
        // Index 1 matches the contact dropdown's place in the constructor's append order.
        this.form.setFocus(1);
    }

    /**
     * Static accessors used by the anonymous listeners to reach this screen's private state.
     */
    public static Contact[] getContacts(ContactsForm screen) {
        return screen.contacts;
    }

    public static DropdownList getContactList(ContactsForm screen) {
        return screen.contactList;
    }

    public static DropdownList getSelectionList(ContactsForm screen) {
        return screen.selectionList;
    }

    public static TextInputField getSearchField(ContactsForm screen) {
        return screen.searchField;
    }

    /**
     * The setters return the value they assign.
     */
    public static boolean setShowEmpty(ContactsForm screen, boolean showEmpty) {
        screen.showEmpty = showEmpty;
        return showEmpty;
    }

    public static String setSelectedName(
        ContactsForm screen,
        String selectedName) {
        screen.selectedName = selectedName;
        return selectedName;
    }

    public static Form getForm(ContactsForm screen) {
        return screen.form;
    }

}
