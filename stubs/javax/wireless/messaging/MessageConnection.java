// Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.MessageConnection.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * The connection {@code Connector.open("sms://<number>")} returns: it makes messages and sends
 * them to the number of its URL.
 */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    /** @return a new message of the type (TEXT_MESSAGE: a TextMessage) */
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
