/*
 * Runs a multi-page wizard inside one Form. Each refresh clears the form and rebuilds the rows for
 * the current step, and always puts the shared header row first, so every index callers use is
 * shifted by one. Page 0 offers up to five actions, chosen by bits of flags and by game state.
 * Pages 4 and 6 list contacts or one contact's values, and pages 5 and 7 each hold a single text
 * field. Callers read the outcome through getResult, getOption, getRawInput or readInput, which
 * look at the rows the last populate appended.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class AccountSettingsForm extends WizardScreen {
    public Form menu = new Form(new ItemList(AccountSettingsForm.resources.getString((short) 132)));
    private ActionButton firstOption;
    private ActionButton secondOption;
    private ActionButton thirdOption;
    private ActionButton fourthOption;
    private ActionButton fifthOption;
    /**
     * Shared first row of every page. Its label and visibility are reset on each populate, and
     * pages 3, 4, 5, 7 and 8 hide it, but it still takes row 0.
     */
    private ActionButton headerItem = new ActionButton(null, null, null, null);
    /**
     * Created on page 5 and read later by getRawInput and readInput, so page 5 must have been
     * built before either is called.
     */
    private TextInputField emailField;
    private TextInputField addressField;

    public AccountSettingsForm() {
        ((Widget) headerItem).disabled = true;
        // Until the first populate sets startCommand or nextCommand, selecting a row fires
        // backCommand.
        menu.setSelectCommand(backCommand);
    }

    public final void attach(Display display) {
        menu.show(display);
    }

    // Returns the entered e-mail address if it looks valid, otherwise null
    public final String getRawInput() {
        String text;
        // The text must not be null, since length() is called on it. readInput sets it to null, so
        // getRawInput has to run before readInput.
        if((text = emailField.text).length() == 0)
            return null;
        int firstAt = text.indexOf('@');
        int lastDot = text.lastIndexOf('.');
        if(firstAt > 0 && lastDot >= 0 && firstAt <= lastDot && text.indexOf('@', firstAt + 1) <= 0 && lastDot != text.length() - 1)
            return text;
        return null;
    }

    public final int getSelectedIndex() {
        // Subtracts one to skip the header row, so the first real entry reports 0.
        return menu.getSelectedIndex() - 1;
    }

    public final String readInput() {
        String text = emailField.text;
        // The field is cleared after its text is handed out, so a second call returns null.
        emailField.text = null;
        return text;
    }

    public final int getResult(int i) {
        ActionButton item;
        // Matches a header-less row index to an action code by identity against the page-0
        // buttons. Any other ActionButton row, such as a contact on page 4, gives 0. For example,
        // if only secondOption and thirdOption were appended, row 0 returns 2 and row 1 returns 3.
        if((item = (ActionButton) menu.getItem(i + 1)) == secondOption)
            return 2;
        if(item == firstOption)
            return 1;
        if(item == thirdOption)
            return 3;
        if(item == fourthOption)
            return 4;
        if(item == fifthOption)
            return 5;
        else
            return 0;
    }

    public final String getOption(int i) {
        // Only valid where row i+1 is a text field. On pages 5 and 7, getOption(0) reads the
        // page's single field.
        return ((TextInputField) menu.getItem(i + 1)).text;
    }

    public final void refreshView() {
        // Rows are rebuilt from scratch on every refresh. Clearing must come first, or the new
        // rows would be appended after the old ones.
        menu.clear();
        populate(step);
        // refresh and repaint follow populate, so they act on the finished set of rows.
        menu.refresh();
        menu.repaint();
    }

    private void populate(int page) {
        headerItem.setLabel(null);
        headerItem.setVisible(true);
        menu.append(headerItem);
        // Both commands are added on every page, and each page's setSelectCommand decides which
        // one a selection fires.
        menu.addCommand(startCommand);
        menu.addCommand(nextCommand);
        switch(page) {
            case 0:
                headerItem.setLabel(resources.getString((short) 393));
                // Each option needs its own bit in flags plus a game condition. The first needs
                // routing active and the second needs it inactive, so at most one of those two
                // appears.
                if((flags & 1) == 1 && game.routing.isActive()) {
                    firstOption = new ActionButton(null, null, null, resources.getString((short) 401));
                    menu.append(firstOption);
                }
                if((flags & 2) == 2 && !game.routing.isActive()) {
                    secondOption = new ActionButton(null, null, null, resources.getString((short) 402));
                    menu.append(secondOption);
                }
                if((flags & 4) == 4 && game.destination != null) {
                    thirdOption = new ActionButton(null, null, null, resources.getString((short) 403));
                    menu.append(thirdOption);
                }
                if((flags & 8) == 8 && game.activeRoute != null) {
                    fourthOption = new ActionButton(null, null, null, resources.getString((short) 117));
                    menu.append(fourthOption);
                }
                if((flags & 0x10) == 16 && game.current != null) {
                    fifthOption = new ActionButton(null, null, null, resources.getString((short) 404));
                    menu.append(fifthOption);
                }
                menu.setSelectCommand(startCommand);
                return;

            case 1:
                headerItem.setLabel(resources.getString((short) 394));
                ActionButton item = new ActionButton(null, null, null, resources.getString((short) 59));
                menu.append(item);
                item = new ActionButton(null, null, null, resources.getString((short) 405));
                menu.append(item);
                item = new ActionButton(null, null, null, resources.getString((short) 709));
                menu.append(item);
                menu.setSelectCommand(startCommand);
                return;

            case 2:
                headerItem.setLabel(resources.getString((short) 395));
                item = new ActionButton(null, null, null, resources.getString((short) 406));
                menu.append(item);
                item = new ActionButton(null, null, null, resources.getString((short) 407));
                menu.append(item);
                menu.setSelectCommand(startCommand);
                return;

            case 3:
                headerItem.setVisible(false);
                // The contacts entry is offered unless the contacts are unreadable. The second
                // entry always appears.
                if(game.contactsState != NavigationSettings.CONTACTS_UNREADABLE) {
                    item = new ActionButton(null, null, null, resources.getString((short) 203));
                    menu.append(item);
                }
                item = new ActionButton(null, null, null, resources.getString((short) 408));
                menu.append(item);
                menu.setSelectCommand(startCommand);
                return;

            case 4:
                headerItem.setVisible(false);
                // If the contacts are unreadable, the step falls back to 3 and only the hidden
                // header is appended. The page-3 rows appear on the next refreshView.
                if(game.contactsState == NavigationSettings.CONTACTS_UNREADABLE) {
                    step = 3;
                    return;
                }
                if(game.contactsState == NavigationSettings.CONTACTS_LOADING)
                    game.messages.add(new Message(1, 50, resources.getString((short) 250)));
                // searchMode 1 lists every contact, and any other value lists the matched subset.
                // The chosen array is kept in the shared contacts field.
                if(searchMode == 1) {
                    headerItem.setLabel(resources.getString((short) 399));
                    contacts = game.contacts;
                } else {
                    headerItem.setLabel(resources.getString((short) 397));
                    contacts = game.matchedContacts;
                }
                // A null array adds no rows. An empty array adds one disabled placeholder so the
                // page is not blank. Otherwise there is one row per contact in array order, so row
                // i+1 shows contacts[i].
                if(contacts != null) {
                    if(contacts.length == 0) {
                        item = new ActionButton(null, null, null, resources.getString((short) 451), true);
                        ((Widget) (item)).disabled = true;
                        menu.append(item);
                    } else {
                        for(int i = 0; i < contacts.length; i++) {
                            String name = game.formatContactName(contacts[i]);
                            item = new ActionButton(null, null, null, name);
                            menu.append(item);
                        }

                    }
                }
                menu.setSelectCommand(startCommand);
                return;

            case 5:
                headerItem.setVisible(false);
                if(searchMode == 1) {
                    // The field's prompt and its last constructor argument depend on searchMode.
                    emailField = new TextInputField(resources.getString((short) 703), resources.getString((short) 398), "", 1);
                } else {
                    emailField = new TextInputField(resources.getString((short) 703), resources.getString((short) 316), "", 3);
                }
                menu.append(emailField);
                // This page selects with nextCommand rather than startCommand.
                menu.setSelectCommand(nextCommand);
                return;

            case 6:
                headerItem.setLabel(resources.getString((short) 397));
                // Adds one row per value that selectedContact holds for the field radius selects.
                // countValues is called again on every loop test.
                for(int i = 0; i < selectedContact.countValues(radius); i++) {
                    String value = selectedContact.getString(radius, i);
                    ActionButton valueItem = new ActionButton(null, null, null, value);
                    menu.append(valueItem);
                }

                menu.setSelectCommand(startCommand);
                return;

            case 7:
                headerItem.setVisible(false);
                String title = null;
                // resultType 1 and 2 share a title, and any value not listed leaves the field's
                // title null.
                switch(resultType) {
                    case 1:
                    case 2:
                        title = resources.getString((short) 409);
                        break;

                    case 3:
                        title = resources.getString((short) 410);
                        break;

                    case 4:
                        title = resources.getString((short) 426);
                        break;

                    case 5:
                        title = resources.getString((short) 411);
                        break;

                    case 6:
                        title = resources.getString((short) 427);
                        break;
                }
                addressField = new TextInputField(resources.getString((short) 703), resources.getString((short) 400), title);
                menu.append(addressField);
                menu.setSelectCommand(startCommand);
                return;

            case 8:
                headerItem.setVisible(false);
                String hint;
                if(searchMode == 1)
                    hint = resources.getString((short) 59);
                else
                    hint = resources.getString((short) 316);
                // Two disabled rows echo serverAddress and query under their labels, so neither
                // can be selected.
                ActionButton row = new ActionButton(null, null, hint, serverAddress, true);
                ((Widget) (row)).disabled = true;
                menu.append(row);
                row = new ActionButton(null, null, resources.getString((short) 400), query, true);
                ((Widget) (row)).disabled = true;
                menu.append(row);
                menu.setSelectCommand(startCommand);
                // For a step with no case, only the header and the two commands are added.
                break;
        }
    }

    public final boolean isAvailable() {
        return true;
    }

    public final void onShow() {
        // Each time the screen is shown, it is rebuilt for the current step.
        refreshView();
    }
}
