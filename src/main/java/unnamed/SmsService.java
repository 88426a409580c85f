package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends short text messages from the phone (the Wireless Messaging API, capability 8 of
 * PermissionChecker): a text message on the "sms:" connection opened for the receiving number.
 */
public final class SmsService {
    private static SmsService instance;

    private SmsService() {
    }

    /**
     * Synchronized so only one instance is ever made.
     */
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
        // Null text or a null or empty number fails without opening a connection.
        if (text == null || number == null || number.length() == 0) {
            return false;
        }
        MessageConnection connection = null;
        try {
            // The connection is addressed to the receiving number.
            connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            return true;
        } catch (IOException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        } catch (IllegalArgumentException e) {
            // a number the phone cannot address
            return false;
        } finally {
            // The connection is closed on every path. A failing close is ignored because the
            // result is already decided.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
