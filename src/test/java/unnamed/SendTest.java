package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** J10 the send wizard (24), J11 the contact picker (21), and SMS from the page API. */
public class SendTest {
    private static File outbox;

    @BeforeClass
    public static void start() throws Exception {
        // The temporary file gets the phone's SMS, and it is deleted when the JVM exits.
        outbox = File.createTempFile("sms", ".txt");
        outbox.deleteOnExit();
        // These properties are set before Phone.start, so the started program already sees the
        // outbox, the contacts and the track.
        System.setProperty("sms.outbox", outbox.getPath());
        System.setProperty("pim.contacts", "stubs/contacts.txt");
        System.setProperty("location.track", "stubs/track.txt");
        Phone.startServer();
        Phone.start();
    }

    private static String text(int index) {
        return BaseScreen.resources.getString((short) index);
    }

    /** On each step picks the row showing the text (as the select key does) and confirms it. */
    private static void pick(AccountSettingsForm wizard, String... rows) {
        // The label lets a confirmed row go straight on to the next step's row. A row missing on
        // the current step fails with that step's number.
        next: for (String row : rows) {
            for (int i = 0; i < wizard.menu.size(); i++) {
                Widget item = wizard.menu.getItem(i);
                if (item instanceof ActionButton && row.equals(((ActionButton) item).text)) {
                    wizard.menu.setSelectedIndex(i);
                    wizard.commandAction(wizard.startCommand, null);
                    continue next;
                }
            }
            throw new AssertionError("no row " + row + " on step " + wizard.step);
        }
    }

    /** Types text into the wizard's text row and confirms it. */
    private static void type(AccountSettingsForm wizard, String text) {
        // Row 1 is the text row. It is selected first so that the confirm acts on it.
        wizard.menu.setSelectedIndex(1);
        ((TextInputField) wizard.menu.getItem(1)).text = text;
        wizard.commandAction(wizard.startCommand, null);
    }

    /** Opens the wizard, which has the phone's contacts loaded. */
    private static AccountSettingsForm wizard() throws Exception {
        AccountSettingsForm wizard = (AccountSettingsForm) Phone.show(24);
        // The picks name contacts, which are only there once contactsState reaches
        // CONTACTS_LOADED.
        Phone.waitFor("the contacts",
                () -> BaseScreen.game.contactsState == NavigationSettings.CONTACTS_LOADED);
        return wizard;
    }

    private static void waitForSms(String line) throws Exception {
        // Each poll reads the whole outbox and looks for the line anywhere in it, so earlier
        // messages in the file do not matter.
        Phone.waitFor("the SMS " + line, () -> new String(Files.readAllBytes(outbox.toPath()),
                StandardCharsets.UTF_8).contains(line));
    }

    private static String waitForMail(String address) throws Exception {
        // Once the mail has arrived, it is looked up again to return it.
        Phone.waitFor("the e-mail to " + address, () -> mailTo(address) != null);
        return mailTo(address);
    }

    private static String mailTo(String address) {
        for (String mail : server.NavServer.MAILS) {
            if (mail.contains("email_address: " + address + "\n")) {
                return mail;
            }
        }
        return null;
    }

    @Test
    public void sendsTheOwnPositionBySmsToAPickedContactAndAPageSendsItsText() throws Exception {
        // The expected SMS text carries a position (" 52.3"), so the test waits for a fix before
        // it sends.
        Phone.waitFor("a GPS fix", () -> BaseScreen.game.routing.isActive());
        AccountSettingsForm wizard = wizard();
        pick(wizard, text(401), text(405), text(203), "Anna Berg");
        // Anna Berg has two numbers, so the wizard stops at step 6 for a choice between them.
        assertEquals(6, wizard.step);
        pick(wizard, "+15550100002");
        waitForSms("+15550100002\t" + text(401) + " 52.3");
        // After sending, the wizard is no longer the current screen.
        assertTrue(BaseScreen4.currentScreen != 24);
        // a contact with one number gets the message without a choice
        pick(wizard(), text(401), text(405), text(203), "Ben Carter");
        waitForSms("+15550100003\t" + text(401) + " 52.3");
        // the page API sends its text
        ActivationController api = BaseScreen.game.getCursor().getPageHandler();
        assertTrue(api.scheduleTask("Hello from a page", "+15550100001"));
        waitForSms("+15550100001\tHello from a page");
    }

    @Test
    public void sendsTheRouteAndTheDestinationByEmailWithTheirText() throws Exception {
        final NavigationSettings game = BaseScreen.game;
        Phone.show(3);
        game.setOrigin(new SavedPlace("Station", "", 624798437, 58339972, (short) -1));
        game.setDestination(new SavedPlace("Harbour", "", 624750715, 58411555, (short) -1));
        BaseScreen.navigator.switchTo(3, false);
        Phone.waitFor("the route", () -> game.activeRoute != null);
        // the route goes by e-mail only, to an address of a contact
        AccountSettingsForm wizard = wizard();
        pick(wizard, text(117), text(406), text(203), "Clara Dorn", "clara.dorn@example.net");
        assertEquals(7, wizard.step);
        type(wizard, "The way to the harbour");
        // The type call confirms the text. This second confirm sends from step 7.
        wizard.commandAction(wizard.startCommand, null);
        String mail = waitForMail("clara.dorn@example.net");
        // (the GPS replay may have rerouted from the own position meanwhile)
        assertTrue(mail, mail.matches("(?s).*route_message_data route_id=\\d+\n.*"));
        assertTrue(mail, mail.contains("signature: The way to the harbour"));
        // After such a reroute, the origin may be text 677 instead of "Station".
        assertTrue(mail, mail.matches("(?s).*originString: (Station|" + text(677) + ")\n.*"));
        assertTrue(mail, mail.contains("destinationString: Harbour"));

        // the destination to a typed address; a malformed or empty one keeps the address step
        wizard = wizard();
        pick(wizard, text(403), text(59), text(408));
        type(wizard, "someone@example");
        // "someone@example" is refused, so the wizard stays on the address step.
        assertEquals(5, wizard.step);
        type(wizard, "");
        assertEquals(5, wizard.step);
        type(wizard, "someone@example.org");
        assertEquals(7, wizard.step);
        type(wizard, "See you there");
        wizard.commandAction(wizard.startCommand, null);
        mail = waitForMail("someone@example.org");
        assertTrue(mail, mail.contains("subject: Map from RouteGuide"));
        assertTrue(mail, mail.contains("signature: See you there"));
        assertTrue(mail, mail.contains("local_map_string: Harbour"));
        assertTrue(mail, mail.matches("(?s).*\nboundingbox [^\n]*position_system=MC2.*"));
    }

    @Test
    public void theContactPickerOffersTheNumbersOfTheChosenContact() throws Exception {
        wizard();
        ContactsForm picker = (ContactsForm) Phone.show(21);
        DropdownList contacts = ContactsForm.getContactList(picker);
        assertEquals(text(203), contacts.getItem(0));
        assertEquals("Anna Berg", contacts.getItem(1));
        assertEquals("Ben Carter", contacts.getItem(2));
        // There are two contacts plus the free-number row, so index 3 is past the end.
        assertNull(contacts.getItem(3));
        choose(contacts, 1);
        DropdownList numbers = ContactsForm.getSelectionList(picker);
        assertEquals("+15550100002", numbers.getItem(1));
        // Before any number is picked, the chosen contact's first number is selected.
        assertEquals("+15550100001", picker.getSelectedName());
        assertFalse(picker.isShowEmpty());
        choose(numbers, 1);
        assertEquals("+15550100002", picker.getSelectedName());
        // the first row is the free number field
        choose(contacts, 0);
        assertTrue(picker.isShowEmpty());
    }

    /** Opens the drop-down with its OK command, moves to the row and closes it with OK. */
    private static void choose(DropdownList list, int row) {
        AbstractActionCommand ok = (AbstractActionCommand) list.getCommand();
        ok.onAction();
        // The first OK opens the list and the second commits the row set in between.
        list.selectedIndex = row;
        ok.onAction();
    }
}
