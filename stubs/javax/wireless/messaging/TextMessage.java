// Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.TextMessage.
package javax.wireless.messaging;

/** A text message (SMS): its payload is a string. */
public interface TextMessage extends Message {
    void setPayloadText(String data);
}
