/*
 * Pull parser over a Lexer that reports elements by index into names and keeps only attribute
 * values whose keys appear in attrKeys. After setReader or setInput, advance steps into the next
 * child of the current element, or the first element at depth 0, and next leaves the current
 * element and moves on at the parent's level. The stack records the names index of each open
 * element, and the wanted attribute values of the current tag share one buffer.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public final class XmlParser {
	private TextBuffer buffer;
	private int current;
	private boolean done;
	private boolean pending;
	private boolean emptyElement;
	private final Lexer lexer;
	/**
	 * Holds at most 16 open elements; matchIndex and matchEnd hold at most 18 wanted attributes
	 * per tag.
	 */
	private int[] stack;
	private int[] matchIndex;
	private int[] matchEnd;
	private int matchCount;
	private final String[] names;
	private final String[] attrKeys;
	private final String rootName;
	/**
	 * Set only by the three-argument constructor; it lets token 7 be reported as an element named
	 * rootName.
	 */
	private final boolean namespaced;
	public int depth;

	public XmlParser(String[] names, String[] attrKeys, String rootName) {
		this.lexer = new Lexer();
		this.stack = new int[16];
		this.matchIndex = new int[18];
		this.matchEnd = new int[18];
		this.buffer = new TextBuffer(128);
		this.names = names;
		this.attrKeys = attrKeys;
		this.rootName = rootName;
		this.namespaced = true;
	}

	public XmlParser(String[] names, String[] attrKeys) {
		this.lexer = new Lexer();
		this.stack = new int[16];
		this.matchIndex = new int[18];
		this.matchEnd = new int[18];
		this.buffer = new TextBuffer(128);
		this.names = names;
		this.attrKeys = attrKeys;
		this.rootName = null;
		this.namespaced = false;
	}

	private void reset() {
		this.depth = 0;
		this.current = -1;
		this.done = false;
		this.emptyElement = false;
		this.buffer.reset();
		this.matchCount = 0;
	}

	public final void setReader(Reader reader) throws IOException {
		this.lexer.setReader(reader);
		this.reset();
	}

	public final void setInput(InputStream stream, String encoding) throws IOException {
		this.lexer.setInput(stream, encoding);
		this.reset();
	}

	private void pushElement() throws IOException {
		this.lexer.readName();
		this.current = this.lexer.text.lastIndexOfAny(this.names);
		this.stack[this.depth++] = this.current;
		// Token 11 from readAttributes marks an element with no content: done and pending make
		// getTextBuffer return null and let pop skip its skipPast('>').
		if (this.readAttributes() == 11) {
			this.pending = true;
			this.done = true;
		} else {
			this.pending = false;
			this.done = false;
		}
	}

	private void pop() throws IOException {
		if (!this.pending) {
			this.lexer.skipPast('>');
		}
		if (--this.depth != 0) {
			this.current = this.stack[this.depth - 1];
		} else {
			this.current = -1;
		}
		this.pending = false;
		this.done = false;
	}

	private int readAttributes() throws IOException {
		this.matchCount = 0;
		this.buffer.reset();
		int token;
		while ((token = this.lexer.nextInTag()) == 13) {
			this.lexer.readName();
			int key;
			if ((key = this.lexer.text.lastIndexOfAny(this.attrKeys)) != -1) {
				this.matchIndex[this.matchCount] = key;
				// wanted values are appended to the shared buffer; matchEnd keeps each value's end offset
				TextBuffer saved = this.lexer.text;
				// readValue writes into lexer.text, so it is pointed at the shared buffer for this
				// value and restored after.
				this.lexer.text = this.buffer;
				this.lexer.readValue(false);
				this.matchEnd[this.matchCount++] = this.buffer.length();
				this.lexer.text = saved;
			} else {
				this.lexer.readValue(true);
			}
		}
		return token;
	}

	/**
	 * Requires an open element. Unless its content was already consumed it is skipped, the element
	 * is popped, and advance looks for the next element; popping the outermost element sets done
	 * and returns false.
	 */
	public final boolean next() throws IllegalStateException, IOException {
		this.ensureStarted();
		if (this.emptyElement) {
			this.lexer.skipPast('<');
			this.emptyElement = false;
		} else {
			if (!this.done) {
				this.lexer.skipContent();
			}
			this.pop();
			if (this.depth == 0) {
				this.done = true;
				return false;
			}
		}
		return this.advance();
	}

	public final boolean advance() throws IOException {
		// While an element with no content is current, nothing follows inside it, so advance
		// reports no child.
		if (this.pending || this.emptyElement) {
			return false;
		}
		this.ensureNotDone();
		int token;
		if (this.depth == 0) {
			token = this.skipUntilTag();
		} else {
			token = this.lexer.nextToken();
		}
		switch (token) {
		case 1: {
			this.pushElement();
			return true;
		}
		// Token 2 sets done, so a further advance throws until next pops this level.
		case 2: {
			this.done = true;
			break;
		}
		case 7: {
			if (this.namespaced) {
				this.emptyElement = true;
				this.done = false;
				this.pending = false;
				this.matchCount = 0;
				return true;
			}
			break;
		}
		}
		return false;
	}

	public final String getText() throws IllegalStateException, IOException {
		TextBuffer textBuffer;
		if ((textBuffer = this.getTextBuffer()) == null) {
			return null;
		}
		return textBuffer.toString();
	}

	public final TextBuffer getTextBuffer() throws IllegalStateException, IOException {
		if (this.pending) {
			return null;
		}
		if (this.done) {
			return null;
		}
		// Text is read up to the next '<' only when the lexer reports some; otherwise lexer.text
		// is returned as it stands.
		if (this.lexer.hasText()) {
			this.lexer.readUntil('<');
			return this.lexer.text;
		}
		return this.lexer.text;
	}

	public final String getName() throws IllegalStateException {
		this.ensureStarted();
		if (this.emptyElement) {
			return this.rootName;
		}
		if (this.current != -1) {
			return this.names[this.current];
		}
		return null;
	}

	public final int getIndex() throws IllegalStateException {
		this.ensureStarted();
		// One past the last names index marks the token-7 element, whose name getName gives as
		// rootName.
		if (this.emptyElement) {
			return this.names.length;
		}
		return this.current;
	}

	private int skipUntilTag() throws IOException {
		this.lexer.beginDocument();
		int token;
		for (token = this.lexer.nextToken(); token != 1; token = this.lexer.nextToken()) {
			this.lexer.skipPast('>');
		}
		return token;
	}

	public final String getAttributeValue(final String key) throws IllegalStateException, IOException {
		TextBuffer attribute;
		if ((attribute = this.findAttribute(key)) == null) {
			return null;
		}
		return attribute.toString();
	}

	public final TextBuffer findAttribute(final String key) throws IllegalStateException, IOException {
		this.ensureStarted();
		int n = this.matchCount;
		// Searches the newest match first; key must be the same String object as the attrKeys
		// entry, since == is used. Example: values "ab" then "xyz" give matchEnd {2, 5}, so the
		// second is buffer range 2 to 5, valid only until the next tag resets the buffer.
		while (n != 0) {
			--n;
			if (this.attrKeys[this.matchIndex[n]] == key) {
				this.buffer.setRange((n == 0) ? 0 : this.matchEnd[n - 1], this.matchEnd[n]);
				return this.buffer;
			}
		}
		return null;
	}

	private void ensureNotDone() throws IllegalStateException {
		if (this.done) {
			throw new IllegalStateException();
		}
	}

	private void ensureStarted() throws IllegalStateException {
		if (this.depth == 0) {
			throw new IllegalStateException();
		}
	}
}
