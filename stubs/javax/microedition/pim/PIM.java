// Stand-in for JSR-75 javax.microedition.pim.PIM: the contact list comes from the file named by the system property pim.contacts.
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The phone's PIM. It has one list, the contacts, read from a plain text file when the list is
 * opened: one contact per line, {@code name | phone numbers | e-mail addresses}, the numbers and
 * addresses separated by commas, either of them may be empty; text after {@code #} is a comment.
 * The file is named by the system property {@code pim.contacts}; with no property the phone has
 * no contacts. An unreadable file or a line without a name makes openPIMList fail.
 */
public abstract class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    /** The system property naming the contacts file. */
    private static final String CONTACTS_PROPERTY = "pim.contacts";

    private static final PIM INSTANCE = new PIM() {
    };

    protected PIM() {
    }

    public static PIM getInstance() {
        return INSTANCE;
    }

    /**
     * @param pimListType CONTACT_LIST, the only list here
     * @param mode READ_ONLY, the only mode here
     * @throws PIMException when the contacts file cannot be read or a line is malformed
     * @throws IllegalArgumentException for another list type or mode
     */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST || mode != READ_ONLY) {
            throw new IllegalArgumentException("list " + pimListType + " mode " + mode);
        }
        return new FileContactList(readContacts(System.getProperty(CONTACTS_PROPERTY)));
    }

    private static List<FileContact> readContacts(String path) throws PIMException {
        List<FileContact> contacts = new ArrayList<FileContact>();
        if (path == null) {
            return contacts;
        }
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            int number = 0;
            while ((line = in.readLine()) != null) {
                number++;
                int hash = line.indexOf('#');
                if (hash >= 0) {
                    line = line.substring(0, hash);
                }
                if (line.trim().length() == 0) {
                    continue;
                }
                String[] columns = line.split("\\|", -1);
                String name = columns[0].trim();
                if (name.length() == 0 || columns.length > 3) {
                    throw new PIMException(path + ":" + number + ": expected name | phones | e-mails");
                }
                contacts.add(new FileContact(name, values(columns, 1), values(columns, 2)));
            }
        } catch (IOException e) {
            throw new PIMException(path + ": " + e.getMessage());
        }
        return contacts;
    }

    private static String[] values(String[] columns, int index) {
        List<String> values = new ArrayList<String>();
        if (index < columns.length) {
            for (String value : columns[index].split(",")) {
                if (value.trim().length() > 0) {
                    values.add(value.trim());
                }
            }
        }
        return values.toArray(new String[values.size()]);
    }

    /** The contacts of the file, in file order. */
    private static final class FileContactList implements ContactList {
        private final List<FileContact> contacts;

        FileContactList(List<FileContact> contacts) {
            this.contacts = contacts;
        }

        public Enumeration items() {
            return Collections.enumeration(contacts);
        }

        public boolean isSupportedField(int field) {
            return field == Contact.EMAIL || field == Contact.FORMATTED_NAME || field == Contact.NAME
                    || field == Contact.TEL;
        }

        /**
         * Nothing is closed; a JSR-75 list throws PIMException on use after close.
         */
        public void close() {
        }
    }

    /**
     * One line of the file. FORMATTED_NAME is the name as written; NAME splits it into family
     * name (the last word, index 0) and given names (index 1).
     */
    private static final class FileContact implements Contact {
        private final String name;
        private final String[] phones;
        private final String[] emails;

        FileContact(String name, String[] phones, String[] emails) {
            this.name = name;
            this.phones = phones;
            this.emails = emails;
        }

        public int countValues(int field) {
            switch (field) {
                case FORMATTED_NAME:
                case NAME:
                    return 1;
                case TEL:
                    return phones.length;
                case EMAIL:
                    return emails.length;
                default:
                    return 0;
            }
        }

        public String getString(int field, int index) {
            String[] values;
            switch (field) {
                case FORMATTED_NAME:
                    values = new String[] {name};
                    break;
                case TEL:
                    values = phones;
                    break;
                case EMAIL:
                    values = emails;
                    break;
                default:
                    throw new IllegalArgumentException("not a string field: " + field);
            }
            if (index < 0 || index >= values.length) {
                throw new IndexOutOfBoundsException("field " + field + " index " + index);
            }
            return values[index];
        }

        public String[] getStringArray(int field, int index) {
            if (field != NAME) {
                throw new IllegalArgumentException("not a string-array field: " + field);
            }
            if (index != 0) {
                throw new IndexOutOfBoundsException("field " + field + " index " + index);
            }
            int space = name.lastIndexOf(' ');
            String family = space < 0 ? name : name.substring(space + 1);
            String given = space < 0 ? null : name.substring(0, space);
            return new String[] {family, given, null, null, null};
        }

        public String toString() {
            return name;
        }
    }
}
