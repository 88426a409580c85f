// Stand-in for JSR-75 javax.microedition.pim.Contact.
package javax.microedition.pim;

/**
 * A contact-list entry. Its fields are named by the spec's ids: 103 (EMAIL), 105
 * (FORMATTED_NAME), 106 (NAME, a string array) and 115 (TEL).
 */
public interface Contact extends PIMItem {
    int EMAIL = 103;
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;
}
