package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.OutputConnection;

/**
 * Sends short text messages through the phone's "sms:" connection: the text is written to the
 * connection opened for the receiving number, as UTF-8.
 */
public final class SmsService {
    private static SmsService instance;

    private SmsService() {
    }

    public static synchronized SmsService getInstance() {
        if (instance == null) {
            instance = new SmsService();
        }
        return instance;
    }

    /**
     * Sends text to the number; returns false when the message could not be sent.
     */
    public final boolean send(String text, String number) {
        if (text == null || number == null || number.length() == 0) {
            return false;
        }
        OutputConnection connection = null;
        OutputStream out = null;
        try {
            connection = (OutputConnection) Connector.open("sms://" + number, Connector.WRITE);
            out = connection.openOutputStream();
            out.write(text.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        } catch (ClassCastException e) {
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
