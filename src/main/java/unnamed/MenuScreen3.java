package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

/**
 * Base of the paged report screen opened after an error (screen 25, ResultScreen): page 0 lists
 * the phone's platform properties (values), page 1 shows the record stores the program keeps
 * (store), page 2 the communication properties of the phone (transport). The report is taken when
 * the screen is built; the screen is built again each time it is opened.
 */
public abstract class MenuScreen3 extends BaseScreen implements CommandListener {

    /**
     * One line of the report: a property name (id) and its value (kind).
     */
    public static final class Value {
        public final String id;
        public final String kind;

        public Value(String id, String kind) {
            this.id = id;
            this.kind = kind;
        }
    }

    private static final String[] PLATFORM = {
        "microedition.platform", "microedition.configuration", "microedition.profiles",
        "microedition.locale", "microedition.encoding"
    };

    private static final String[] COMMUNICATION = {
        "microedition.hostname", "microedition.commports", "wireless.messaging.sms.smsc",
        "bluetooth.api.version", "microedition.location.version",
        "microedition.io.file.FileConnection.version"
    };

    /** The page shown: 0 values, 1 store, 2 transport. */
    public int page;
    public Value[] values;
    public String store;
    public String[] transport;

    /** Page 0 to page 1. */
    public Command firstCommand = new ActionCommand(Commands.nextCommand, this);
    /** Closes the report for the main menu. */
    public Command secondCommand = new ActionCommand(Commands.closeCommand, this);
    /** Page 1 to page 2. */
    public Command thirdCommand = new ActionCommand(Commands.nextAction, this);
    public Command backCommand = new ActionCommand(Commands.backCommand, this);
    public Command cancelCommand = new ActionCommand(Commands.cancelCommand, this);

    /**
     * The report is a snapshot taken here; later changes to properties or stores show only when
     * the screen is built again.
     */
    public MenuScreen3() {
        this.values = readValues();
        this.store = readStores();
        this.transport = readTransport();
    }

    /**
     * The report is taken anew each time the screen is opened.
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * First and third turn the page (subclasses show the new page); back and cancel leave the
     * report for the screen it was opened from, second for the main menu.
     */
    public void commandAction(Command command, Displayable displayable) {
        // Turning the page only sets the field; showing the new page is up to subclasses.
        if (command == this.firstCommand) {
            this.page = 1;
        } else if (command == this.thirdCommand) {
            this.page = 2;
        } else if (command == this.secondCommand) {
            this.page = 0;
            navigator.switchTo(0, false);
        } else if (command == this.backCommand || command == this.cancelCommand) {
            this.page = 0;
            goBack();
        }
    }

    private static Value[] readValues() {
        Vector found = new Vector();
        for (int i = 0; i < PLATFORM.length; i++) {
            String value = System.getProperty(PLATFORM[i]);
            // Properties the phone does not define are left out; the memory line is always added,
            // as free/total bytes.
            if (value != null) {
                found.addElement(new Value(PLATFORM[i], value));
            }
        }
        Runtime runtime = Runtime.getRuntime();
        found.addElement(new Value("memory", runtime.freeMemory() + "/" + runtime.totalMemory()));
        Value[] result = new Value[found.size()];
        found.copyInto(result);
        return result;
    }

    /**
     * One line per record store of the program: its name, records and size in bytes.
     */
    private static String readStores() {
        String[] names = RecordStore.listRecordStores();
        StringBuffer buffer = new StringBuffer();
        // listRecordStores gives null when the program owns no store, which yields an empty
        // report.
        if (names == null) {
            return buffer.toString();
        }
        for (int i = 0; i < names.length; i++) {
            // Newlines go only between stores, none at the end; each line reads "name: records /
            // bytes".
            if (i > 0) {
                buffer.append('\n');
            }
            buffer.append(names[i]);
            RecordStore rs = null;
            try {
                // false: listing must never create a store. When opening or reading fails the line
                // ends in ": -".
                rs = RecordStore.openRecordStore(names[i], false);
                buffer.append(": ").append(rs.getNumRecords()).append(" / ").append(rs.getSize());
            } catch (Exception e) {
                buffer.append(": -");
            } finally {
                // Every store opened is closed again, even after a failure, since each open counts
                // until closed.
                if (rs != null) {
                    try {
                        // A failing close is ignored so the remaining stores are still listed.
                        rs.closeRecordStore();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return buffer.toString();
    }

    private static String[] readTransport() {
        Vector lines = new Vector();
        for (int i = 0; i < COMMUNICATION.length; i++) {
            String value = System.getProperty(COMMUNICATION[i]);
            // Absent properties give no line, so the array may be empty.
            if (value != null) {
                lines.addElement(COMMUNICATION[i] + ": " + value);
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
