package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The user's account and rights (login names, password and pin, voice rights; kept by ByteStore
 * in "userrights"). The name, password and pin go to the server with the user request; the
 * rights come from its user_cap reply.
 */
public final class UserRights implements Persistable {
    /** The pin as the settings show it (a number; SettingsScreen's voice section). */
    public String accountName;
    /** The name and password the account logs in with (LoginScreen). */
    public String userName;
    public String password;
    /** A new password to send with the next user request; null for none. */
    public String newPassword;
    /** Pin to send: null none, "" delete, else set. */
    public String pin;
    /**
     * Stored as an int after the four strings.
     */
    public int pinId;
    public boolean voiceSupported;
    public boolean voiceEnabled;

    /**
     * A boolean before each string keeps null apart from "", which pin needs: null means none and
     * "" means delete.
     */
    private static String readText(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    private static void writeText(DataOutputStream out, String text) throws IOException {
        out.writeBoolean(text != null);
        if (text != null) {
            out.writeUTF(text);
        }
    }

    /** Reads the account. */
    public final void readFrom(DataInputStream in) throws IOException {
        // The order must match writeTo: four optional strings, pinId, then the two voice flags.
        this.accountName = readText(in);
        this.userName = readText(in);
        this.password = readText(in);
        this.pin = readText(in);
        this.pinId = in.readInt();
        this.voiceSupported = in.readBoolean();
        this.voiceEnabled = in.readBoolean();
    }

    /** Writes the account; a new password not yet sent is not kept. */
    public final void writeTo(DataOutputStream out) throws IOException {
        // newPassword is not written, so it is null after a read.
        writeText(out, this.accountName);
        writeText(out, this.userName);
        writeText(out, this.password);
        writeText(out, this.pin);
        out.writeInt(this.pinId);
        out.writeBoolean(this.voiceSupported);
        out.writeBoolean(this.voiceEnabled);
    }
}
