package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The tokenizer under XmlParser: reads markup one character ahead and tells start tags, end tags,
 * text and the parts of a tag apart. Names, attribute values and text go into text, with the
 * entities &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; and &amp;#NN; decoded.
 * nextToken answers 1 for "&lt;name", 2 for "&lt;/", 3 for "&lt;?", 4 for "&lt;!" and 7 for text
 * (not consumed); comments are skipped. nextInTag answers 11 for "/&gt;", 12 for "&gt;" and 13 when
 * an attribute name follows. The end of the input inside a token is an EOFException.
 */
public final class Lexer {

    /** Where readName, readValue and readUntil put what they read; XmlParser swaps it. */
    public TextBuffer text;

    private Reader reader;
    private final char[] chars;
    private int pos;
    private int count;
    /** True when the '<' of the next token has been consumed already (by skipPast). */
    private boolean afterLt;

    public Lexer() {
        this.text = new TextBuffer(64);
        this.chars = new char[256];
    }

    public final void setInput(InputStream in, String encoding) throws IOException {
        this.setReader(encoding != null ? new InputStreamReader(in, encoding) : new InputStreamReader(in));
    }

    public final void setReader(Reader reader) throws IOException {
        this.reader = reader;
        this.pos = 0;
        this.count = 0;
        this.afterLt = false;
        this.text.reset();
    }

    private int peek() throws IOException {
        if (this.pos >= this.count) {
            this.pos = 0;
            // Reader.read answers -1 at the end. count goes back to 0 so the next peek tries the
            // reader again.
            this.count = this.reader.read(this.chars, 0, this.chars.length);
            if (this.count <= 0) {
                this.count = 0;
                return -1;
            }
        }
        return this.chars[this.pos];
    }

    private int read() throws IOException {
        int c = this.peek();
        if (c != -1) {
            this.pos++;
        }
        return c;
    }

    private int readRequired() throws IOException {
        int c = this.read();
        if (c == -1) {
            throw new EOFException();
        }
        return c;
    }

    private int skipSpace() throws IOException {
        int c;
        // Every char up to ' ', control chars included, counts as white space.
        while ((c = this.peek()) != -1 && c <= ' ') {
            this.pos++;
        }
        return c;
    }

    /** Skips a byte order mark at the start of the document. */
    public final void beginDocument() throws IOException {
        // The reader has already decoded a byte order mark to the single char U+FEFF.
        if (this.peek() == 0xFEFF) {
            this.pos++;
        }
    }

    public final int nextToken() throws IOException {
        while (true) {
            if (!this.afterLt) {
                int c = this.skipSpace();
                if (c == -1) {
                    throw new EOFException();
                }
                if (c != '<') {
                    // The first char of the text is not consumed, so the caller still reads it
                    // (readUntil).
                    return 7;
                }
                // The '<' is consumed here; the char after it picks the token.
                this.pos++;
            }
            this.afterLt = false;
            int c = this.peek();
            if (c == '/') {
                this.pos++;
                return 2;
            }
            if (c == '?') {
                this.pos++;
                return 3;
            }
            if (c == '!') {
                this.pos++;
                // "<!" without a following '-' is a declaration. skipComment starts at that first
                // '-'.
                if (this.peek() != '-') {
                    return 4;
                }
                this.skipComment();
                continue;
            }
            if (c == -1) {
                throw new EOFException();
            }
            return 1;
        }
    }

    private void skipComment() throws IOException {
        // "<!--" up to and including "-->".
        int dashes = 0;
        // Consumes the first '-'. If the next char is not '-' too, no comment is skipped and the
        // loop reads the next token.
        this.pos++;
        if (this.readRequired() != '-') {
            return;
        }
        while (true) {
            int c = this.readRequired();
            // Any '>' after two or more dashes in a row ends the comment, so "--->" ends it too.
            // Any other char starts the count over.
            if (c == '>' && dashes >= 2) {
                return;
            }
            dashes = c == '-' ? dashes + 1 : 0;
        }
    }

    public final int nextInTag() throws IOException {
        int c = this.skipSpace();
        if (c == -1) {
            throw new EOFException();
        }
        if (c == '>') {
            this.pos++;
            return 12;
        }
        // "?>" ends a processing instruction as "/>" ends an empty element. A lone '/' or '?' not
        // followed by '>' still answers 11.
        if (c == '/' || c == '?') {
            this.pos++;
            if (this.peek() == '>') {
                this.pos++;
            }
            return 11;
        }
        return 13;
    }

    public final void readName() throws IOException {
        this.text.reset();
        int c;
        // A name ends at white space, '>', '/', '=', '<' or a quote. None of these is consumed.
        while ((c = this.peek()) > ' ' && c != '>' && c != '/' && c != '=' && c != '<' && c != '"' && c != '\'') {
            this.text.append((char) c);
            this.pos++;
        }
    }

    /**
     * Reads "= value" after an attribute name (quoted or not) and appends the value to text, or
     * only skips it. A name without '=' has an empty value.
     */
    public final void readValue(boolean skip) throws IOException {
        // Without '=' nothing is consumed or appended.
        if (this.skipSpace() != '=') {
            return;
        }
        this.pos++;
        int c = this.skipSpace();
        if (c == '"' || c == '\'') {
            this.pos++;
            this.readText(c, skip);
            // Consumes the closing quote, where readText stopped.
            this.pos++;
        } else {
            // An unquoted value ends at white space or '>'.
            this.readText(-2, skip);
        }
    }

    /** Reads up to the end char (not consumed); -2 ends at white space or '>'. */
    private void readText(int end, boolean skip) throws IOException {
        int c;
        while (true) {
            c = this.peek();
            if (c == -1) {
                throw new EOFException();
            }
            if (c == end || (end == -2 && (c <= ' ' || c == '>'))) {
                return;
            }
            this.pos++;
            if (c == '&') {
                String decoded = this.readEntity();
                if (!skip) {
                    this.text.append(decoded);
                }
            } else if (!skip) {
                this.text.append((char) c);
            }
        }
    }

    /** Reads an entity after its '&'; what is not one stands for itself. */
    private String readEntity() throws IOException {
        StringBuffer name = new StringBuffer();
        int c;
        // At most 8 chars are taken. A longer name, or one cut by '<', '&', white space or the
        // end, is given back as text with its '&'.
        while ((c = this.peek()) != -1 && c != ';' && c != '<' && c != '&' && c > ' ' && name.length() < 8) {
            name.append((char) c);
            this.pos++;
        }
        String s = name.toString();
        if (c != ';') {
            return "&" + s;
        }
        this.pos++;
        // 0 means not decoded, so "&#0;" also stays as written.
        char ch = 0;
        if (s.equals("amp")) {
            ch = '&';
        } else if (s.equals("lt")) {
            ch = '<';
        } else if (s.equals("gt")) {
            ch = '>';
        } else if (s.equals("quot")) {
            ch = '"';
        } else if (s.equals("apos")) {
            ch = '\'';
        } else if (s.equals("nbsp")) {
            ch = ' ';
        } else {
            try {
                if (s.startsWith("#x")) {
                    // "&#x41;" and "&#65;" both give 'A'. The cast to char keeps only the low 16
                    // bits.
                    ch = (char) Integer.parseInt(s.substring(2), 16);
                } else if (s.startsWith("#")) {
                    ch = (char) Integer.parseInt(s.substring(1));
                }
            } catch (NumberFormatException e) {
            }
        }
        // An unknown or undecodable entity comes back whole, '&' and ';' included.
        return ch != 0 ? String.valueOf(ch) : "&" + s + ";";
    }

    /** True when text follows before the next '<'; otherwise text is emptied. */
    public final boolean hasText() throws IOException {
        int c = this.peek();
        // After skipPast('<') the next token has begun, so there is no text before it.
        if (this.afterLt || c == '<' || c == -1) {
            this.text.reset();
            return false;
        }
        return true;
    }

    /** Reads text up to the given char, which is not consumed. */
    public final void readUntil(char end) throws IOException {
        this.text.reset();
        this.readText(end, false);
    }

    /** Consumes everything up to and including the given char. */
    public final void skipPast(char end) throws IOException {
        while (this.readRequired() != end) {
        }
        // Tells nextToken that the '<' of the next token has been consumed already.
        this.afterLt = end == '<';
    }

    /**
     * Skips the rest of the current element's content, nested elements included, up to and
     * including the "&lt;/" of its end tag.
     */
    public final void skipContent() throws IOException {
        // depth counts the child elements open. An end tag met at depth 0 closes the current
        // element.
        int depth = 0;
        while (true) {
            int token = this.nextToken();
            if (token == 7) {
                // Skips the text and the '<' after it.
                this.skipPast('<');
            } else if (token == 2) {
                if (depth == 0) {
                    return;
                }
                depth--;
                // Skips the child's end tag name and its '>'.
                this.skipPast('>');
            } else if (token == 1) {
                this.readName();
                int end;
                while ((end = this.nextInTag()) == 13) {
                    this.readName();
                    this.readValue(true);
                }
                // Only "<name ...>" opens a child. "<name/>" leaves depth as it is.
                if (end == 12) {
                    depth++;
                }
            } else {
                // "<?" and "<!" constructs are skipped up to their '>'.
                this.skipPast('>');
            }
        }
    }
}
