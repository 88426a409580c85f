/*
 * Builds a short place label from the entry's address: only the text before the first comma is
 * kept, and ", " plus the city is added when a city is set.
 */
package unnamed;

// Presents a shorter label than the full address info
public final class AddressLabel extends NamedEntry {
    /**
     * One buffer is shared by every instance and cleared at the start of each call, so each result
     * is copied out with toString before returning.
     */
    private static StringBuffer sharedBuffer = new StringBuffer();

    public AddressLabel(String title, String description, String category,
                  int latitude, int longitude) {
        super(title, description, category, latitude, longitude);
    }

    public final String getDisplayName() {
        sharedBuffer.setLength(0);
        // For an address "A, B" and city "C" the label is "A, C"; an address with no comma is used
        // whole.
        if (this.address.indexOf(',') != -1) {
            sharedBuffer.append(
                this.address.substring(0, this.address.indexOf(',')));
        } else {
            sharedBuffer.append(this.address);
        }
        if (this.city != null) {
            sharedBuffer.append(", ");
            sharedBuffer.append(this.city);
        }
        return sharedBuffer.toString();
    }
}
