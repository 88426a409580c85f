// Stand-in for JSR-179 javax.microedition.location.AddressInfo.
package javax.microedition.location;

/** Textual address fields keyed by the spec's field ids 1 (EXTENSION) to 17 (PHONE_NUMBER). */
public class AddressInfo {
    private static final int LAST_FIELD = 17;

    private final String[] fields = new String[LAST_FIELD + 1];

    public AddressInfo() {
    }

    /** @return the value of the field, or null when it is not set */
    public String getField(int field) {
        return fields[checked(field)];
    }

    /** Sets the field; null clears it. */
    public void setField(int field, String value) {
        fields[checked(field)] = value;
    }

    private static int checked(int field) {
        if (field < 1 || field > LAST_FIELD) {
            throw new IllegalArgumentException("unknown address field " + field);
        }
        return field;
    }
}
