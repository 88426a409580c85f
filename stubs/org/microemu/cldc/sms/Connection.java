// Stand-in for the sms: scheme of the phone's Generic Connection Framework with JSR-120's MessageConnection (MicroEmulator has neither): each text message sent on an sms:// connection is appended to the file named by the system property sms.outbox (default: sms-outbox.txt in java.io.tmpdir).
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * MicroEmulator's Connector opens {@code sms://<number>[:<port>]} through this class: a
 * MessageConnection to that number. Sending a text message appends it to the outbox file as one
 * line, {@code <number> TAB <text>}, with backslash, tab, carriage return and line feed in the
 * text written as {@code \\ \t \r \n}.
 */
public class Connection implements ClosedConnection, MessageConnection {
    /** The system property naming the outbox file. */
    public static final String OUTBOX_PROPERTY = "sms.outbox";

    private String number;

    public Connection() {
    }

    /** @return the outbox file messages are appended to */
    public static File outbox() {
        String path = System.getProperty(OUTBOX_PROPERTY);
        if (path == null) {
            path = new File(System.getProperty("java.io.tmpdir"), "sms-outbox.txt").getPath();
        }
        return new File(path);
    }

    /**
     * @param name the whole URL, {@code sms://<number>[:<port>]}
     * @throws IllegalArgumentException without a number (a server connection cannot send here)
     */
    public javax.microedition.io.Connection open(String name) throws IOException {
        String address = name.substring(name.indexOf(':') + 1);
        if (address.startsWith("//")) {
            address = address.substring(2);
        }
        int port = address.indexOf(':');
        if (port >= 0) {
            address = address.substring(0, port);
        }
        if (address.length() == 0) {
            throw new IllegalArgumentException("no number in " + name);
        }
        this.number = address;
        return this;
    }

    public Message newMessage(String type) {
        // JSR-120 also makes "binary" messages; here any type but text is rejected.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("message type " + type);
        }
        return new Text();
    }

    public void send(Message msg) throws IOException {
        String text = ((Text) msg).text;
        if (text == null) {
            throw new IllegalArgumentException("no text to send");
        }
        // No payload length is checked; JSR-120 send throws IllegalArgumentException for an
        // overlong payload.
        append(text);
    }

    /**
     * Nothing is closed; in JSR-120, send on a closed connection throws IOException.
     */
    public void close() {
    }

    private void append(String text) throws IOException {
        StringBuilder line = new StringBuilder(number).append('\t');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    line.append("\\\\");
                    break;
                case '\t':
                    line.append("\\t");
                    break;
                case '\r':
                    line.append("\\r");
                    break;
                case '\n':
                    line.append("\\n");
                    break;
                default:
                    line.append(c);
            }
        }
        line.append('\n');
        synchronized (Connection.class) {
            try (Writer out = new OutputStreamWriter(new FileOutputStream(outbox(), true), StandardCharsets.UTF_8)) {
                out.write(line.toString());
            }
        }
    }

    /** A text message made by this connection. */
    private static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String data) {
            this.text = data;
        }
    }
}
