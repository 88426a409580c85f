/*
 * Decodes a URL query held in a StringBuffer into a Hashtable, starting as soon as it is
 * constructed. Tokens are read in pairs, key then value, and each ends at '&', '=' or the end of
 * the buffer.
 */
package unnamed;

import java.util.Hashtable;

public final class QueryReader {

	public final Hashtable	params;

	public int						position;

	public String					token;

	public final StringBuffer		buffer;

	public QueryReader(final StringBuffer buffer, final Hashtable params) {
		this.buffer = buffer;
		this.params = params;
		this.parseAll();
	}

	void parseAll() {
		String key = null, value = null;
		while ( position < this.buffer.length() ) {
			this.readToken();
			key = this.token;
			this.readToken();
			value = this.token;
			this.params.put(key, value);
		}
	}

	/**
	 * Example: "a=b%20c+d" yields "a" and then "b c d". At the end of the buffer the token is "",
	 * so a trailing key maps to an empty value rather than null.
	 */
	private void readToken() {
		this.token = "";
		final int maxBytes = this.buffer.length() - this.position;
		if ( maxBytes == 0 ) {
			return;
		}
		int input;
		final byte[] bytes = new byte[maxBytes];
		int count = 0;
		while ( true ) {
			input = this.buffer.charAt(this.position++);
			if ( input == '&' || input == '=' ) {
				break;
			}
			if ( input == '%' ) {
				input = UrlUtil.parseHexByte(this.buffer, this.position);
				this.position += 2;
			} else if ( input == '+' ) {
				input = ' ';
			}
			bytes[count++] = (byte) input;
			if ( position >= this.buffer.length() ) {
				break;
			}
		}
		if ( count > 0 ) {
			this.token = IoUtils.decodeUtf8(bytes, 0, count);
		}
	}

}
