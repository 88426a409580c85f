/*
 * Writes XML to a stream one event at a time, and start must come first. startTag leaves the tag
 * open so attributes can follow, and the next tag, text or number closes it with '>'. endTag
 * either self-closes a tag with no content or writes a closing tag taken from a name stack.
 * closeAll closes whatever is still open and flushes. Text and attribute values are escaped
 * according to the chosen encoding.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class XmlWriter {
    private Writer out;
    private boolean utf;
    private String encoding;
    private boolean tagOpen;
    private int depth;
    /**
     * Holds the names of open tags; nesting deeper than 16 overflows the array.
     */
    private String[] tagStack = new String[16];
    /**
     * Reused for each number so no new buffer is made per call; 11 chars fit the longest int,
     * -2147483648.
     */
    private StringBuffer numBuf = new StringBuffer(11);
    private char[] charBuf = new char[11];

    /**
     * Resets the nesting and the utf flag so each start begins a fresh document at depth 0.
     */
    private void setWriter(Writer writer) {
        out = writer;
        tagOpen = false;
        depth = 0;
        utf = false;
    }

    /**
     * Writes '/' then '>' for an empty element, or just '>'; does nothing when no start tag is
     * pending.
     */
    private final void closeStartTag(boolean selfClosing) throws IOException {
        if (!tagOpen) {
            return;
        }
        tagOpen = false;
        if (selfClosing) {
            out.write(47);
        }
        out.write(62);
    }

    // quoteChar is -1 for element text, otherwise the quote enclosing the attribute value
    private final void writeEscaped(String text, int quoteChar) throws IOException {
        int i = 0;
        while (i < text.length()) {
            char ch = text.charAt(i);
            switch (ch) {
                // Tab, newline and carriage return stay literal in text but become numeric
                // references in attribute values, which XML parsers would otherwise normalise to
                // spaces.
                case 9:
                case 10:
                case 13:
                    if (quoteChar == -1) {
                        out.write(ch);
                    } else {
                        out.write(new StringBuffer().append("&#").append((int) ch).append(';').toString());
                    }
                    break;
                // Only the quote that delimits the value is escaped; the other quote falls through
                // to default and is written as is.
                case 34:
                case 39:
                    if (ch == quoteChar) {
                        out.write(ch == 34 ? "&quot;" : "&apos;");
                        break;
                    }
                default:
                    // Control characters, the at sign, and non-ASCII characters when the encoding
                    // is not UTF are written as decimal references, e.g. é becomes &#233;.
                    if (ch < ' ' || ch == 64 || (ch >= 127 && !utf)) {
                        out.write("&#");
                        out.write(String.valueOf((int) ch));
                        out.write(59);
                    } else {
                        out.write(ch);
                    }
                    break;
                case '&':
                    out.write("&amp;");
                    break;
                case '<':
                    out.write("&lt;");
                    break;
                case '>':
                    out.write("&gt;");
                    break;
            }
            i++;
        }
    }

    public final void writeDoctype(String docType) throws IOException {
        out.write("<!DOCTYPE ");
        out.write(docType);
        out.write(62);
    }

    public final void closeAll() throws IOException {
        while (depth > 0) {
            endTag();
        }
        out.flush();
    }

    /**
     * A null stream is rejected, and a null encoding uses the platform's default writer. Encoding
     * names such as UTF-8 set the utf flag, so non-ASCII characters are written directly.
     */
    public final void start(OutputStream stream, String enc) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException();
        }
        setWriter(enc == null ? new OutputStreamWriter(stream) : new OutputStreamWriter(stream, enc));
        encoding = enc;
        if (enc != null && enc.toLowerCase().startsWith("utf")) {
            utf = true;
        }
    }

    /**
     * An encoding given here replaces the one from start in the declaration and the utf flag, but
     * the writer keeps its original charset. Example output: <?xml version='1.0' encoding='UTF-8'
     * ?>.
     */
    public final void writeXmlDecl(String enc, Boolean standalone) throws IOException {
        out.write("<?xml version='1.0' ");
        if (enc != null) {
            encoding = enc;
            if (encoding.toLowerCase().startsWith("utf")) {
                utf = true;
            }
        }
        if (encoding != null) {
            out.write("encoding='");
            out.write(encoding);
            out.write("' ");
        }
        if (standalone != null) {
            out.write("standalone='");
            out.write(standalone.booleanValue() ? "yes" : "no");
            out.write("' ");
        }
        out.write("?>");
    }

    public final void startTag(String name) throws IOException {
        closeStartTag(false);
        tagStack[depth++] = name;
        out.write(60);
        out.write(name);
        tagOpen = true;
    }

    public final void attribute(String name, String value) throws IOException {
        if (!tagOpen) {
            throw new IllegalArgumentException();
        }
        out.write(32);
        out.write(name);
        out.write(61);
        // Double quotes delimit the value unless it contains one; then single quotes are used, and
        // any single quotes inside become &apos;.
        int quote = value.indexOf(34) == -1 ? 34 : 39;
        out.write(quote);
        writeEscaped(value, quote);
        out.write(quote);
    }

    /**
     * Digits and a minus sign need no escaping, so the number is written directly.
     */
    public final void attributeInt(String name, int value) throws IOException {
        if (!tagOpen) {
            throw new IllegalArgumentException();
        }
        out.write(32);
        out.write(name);
        out.write(61);
        out.write(34);
        writeIntDigits(value);
        out.write(34);
    }

    public final void attributeBoolean(String name, boolean value) throws IOException {
        if (!tagOpen) {
            throw new IllegalArgumentException();
        }
        out.write(32);
        out.write(name);
        out.write(61);
        out.write(34);
        out.write(String.valueOf(value));
        out.write(34);
    }

    /**
     * Depth drops first so tagStack[depth] is the tag being closed; a start tag that is still open
     * becomes self-closing instead.
     */
    public final void endTag() throws IOException {
        depth--;
        if (tagOpen) {
            closeStartTag(true);
        } else {
            out.write("</");
            out.write(tagStack[depth]);
            out.write(62);
        }
    }

    public final void endTagChecked(String name) throws IOException {
        if (!tagStack[depth - 1].equals(name)) {
            throw new IllegalArgumentException();
        }
        endTag();
    }

    public final void writeText(String text) throws IOException {
        closeStartTag(false);
        writeEscaped(text, -1);
    }

    public final void writeInt(int value) throws IOException {
        closeStartTag(false);
        writeIntDigits(value);
    }

    private void writeIntDigits(int value) throws IOException {
        numBuf.setLength(0);
        numBuf.append(value);
        int len = numBuf.length();
        numBuf.getChars(0, len, charBuf, 0);
        out.write(charBuf, 0, len);
    }
}
