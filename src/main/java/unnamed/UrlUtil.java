/*
 * Helpers for URL queries. parseQuery strips the fragment and anything up to '?' before handing
 * the rest to QueryReader. parseHexByte reads a %XX escape, and appendQuerySeparator picks the
 * separator for the next parameter.
 */
package unnamed;

import java.util.Hashtable;

public final class UrlUtil {

	public static void parseQuery(final String query, final Hashtable params) {
		// Skip fragment.
		final StringBuffer sb = new StringBuffer(query);
		int fragment = query.indexOf('#');
		if ( fragment != -1 ) {
			sb.setLength(fragment);
		}
		int param = query.indexOf('?');
		if ( param > 0 && (fragment < 0 || param < fragment) ) {
			sb.delete(0, param + 1);
		}

		QueryReader parser = new QueryReader(sb, params);
		parser.parseAll();
	}

	public static int parseHexByte(final StringBuffer sb, int pos) {
		int value = 0;
		// Example: "41" gives 4 * 16 + 1 = 65; a non-hex digit throws IllegalArgumentException.
		for ( int i = 0; i < 2; ++i ) {
			final char c = sb.charAt(pos++);
			final int input = Character.digit(c, 16);
			if ( input < 0 )
				throw new IllegalArgumentException();
			value = value << 4;
			value = value + input;
		}
		return value;
	}

	public static void appendQuerySeparator(final StringBuffer buf) {
		final int hash = IoUtils.indexOfChar(buf, '#', 0);
		final int question = IoUtils.indexOfChar(buf, '?', 0);
		// A '?' after '#' belongs to the fragment, so "p#x?y" gets '?' while "p?a=1" gets '&'.
		if ( question == -1 || (hash != -1 && question > hash) ) {
			buf.append('?');
		} else {
			buf.append('&');
		}
	}

}
