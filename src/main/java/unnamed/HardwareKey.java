package unnamed;

/**
 * One hardware identity of the phone (IMEI 0, Bluetooth address 1, IMSI 3, ESN 6): its type and
 * its value, sent with activation and upload requests. The type travels as its decimal code.
 */
public final class HardwareKey {
    public final String type;
    public final String value;

    public HardwareKey(int type, String value) {
        // Stored as decimal text: type 3 becomes "3".
        this.type = Integer.toString(type);
        this.value = value;
    }
}
