// Stand-in for JSR-75 javax.microedition.pim.Contact.
package javax.microedition.pim;

/**
 * A contact-list entry. The callers name its fields by the spec's ids as literals:
 * 105 (FORMATTED_NAME), 106 (NAME, a string array) and 115 (TEL).
 */
public interface Contact extends PIMItem {
}
