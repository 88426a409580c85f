// Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.Message.
package javax.wireless.messaging;

/** A message made by a MessageConnection; the program uses only its text kind, TextMessage. */
public interface Message {
}
