package unnamed;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class IoUtils {
	public static boolean writeUtfIfPresent(final String s, final DataOutput dataOutput) throws IOException {
		if (s != null && s.length() > 0) {
			dataOutput.writeUTF(s);
			return true;
		}
		return false;
	}

	public static void appendUrlEncoded(final String s, final StringBuffer sb) {
		for (int i = 0; i < s.length(); ++i) {
			final char c;
			if ((c = s.charAt(i)) >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '-' || c == '_' || c == '.' || c == '~') {
				sb.append(c);
			} else if (c >= '\u0001' && c <= '\u007f') {
				appendPercentByte((byte) c, sb);
			} else if (c <= '\u07ff') {
				appendPercentByte((byte) (0xC0 | (0x1F & c >> 6)), sb);
				appendPercentByte((byte) (0x80 | (0x3F & c)), sb);
			} else {
				appendPercentByte((byte) (0xE0 | (0xF & c >> 12)), sb);
				appendPercentByte((byte) (0x80 | (0x3F & c >> 6)), sb);
				appendPercentByte((byte) (0x80 | (0x3F & c)), sb);
			}
		}
	}

	private static void appendPercentByte(final byte b, final StringBuffer sb) {
		final String s = "0123456789ABCDEF";
		sb.append("%");
		sb.append(s.charAt((b & 0xF0) >> 4));
		sb.append(s.charAt(b & 0xF));
	}

	public static String[] listFiles(final String extension, final String folder) {
		Enumeration listRoots;
		try {
			listRoots = FileSystemRegistry.listRoots();
		}
		catch (SecurityException ex) {
			return null;
		}
		final StringBuffer path = new StringBuffer();
		final ArrayList list = new ArrayList();
		if (listRoots != null) {
			while (listRoots.hasMoreElements()) {
				path.setLength(0);
				path.append("file:///");
				path.append((String)listRoots.nextElement());
				if (folder == null) {
					collectFiles(path.toString(), extension, list);
				}
				else {
					path.append(folder);
					listDirectory(path.toString(), "*" + extension, list);
				}
			}
		}
		final String[] array = new String[list.size];
		list.toArray(array);
		return array;
	}

	private static void collectFiles(final String dir, final String extension, final ArrayList list) {
		FileConnection fileConnection = null;
		final ArrayList subdirs = new ArrayList();
		try {
			try {
				if ((fileConnection = (FileConnection) Connector.open(dir, Connector.READ)).isDirectory()) {
					final Enumeration names = fileConnection.list();
					final StringBuffer path = new StringBuffer();
					while (names.hasMoreElements()) {
						final String name = (String)names.nextElement();
						path.setLength(0);
						path.append(dir);
						if (name.endsWith("/")) {
							path.append(name);
							subdirs.add(path.toString());
						}
						else if (name.endsWith(extension)) {
							path.append(name);
							list.add(path.toString());
						}
					}
					if (subdirs.size == 0) {
						return;
					}
				}
			}
			catch (IOException ex) {}
			catch (SecurityException ex) {}
			catch (Exception ex) {}
		}
		finally {
			if (fileConnection != null) {
				try {
					fileConnection.close();
				}
				catch (IOException ex) {}
			}
		}
		// recurse into the subdirectories found above
		for (int i = 0; i < subdirs.size; ++i) {
			collectFiles((String) subdirs.get(i), extension, list);
		}
	}

	private static int listDirectory(final String dir, final String pattern, final ArrayList list) {
		FileConnection fileConnection = null;
		int count = 0;
		try {
			if ((fileConnection = (FileConnection)Connector.open(dir, Connector.READ)).isDirectory()) {
				Enumeration names = null;
				if (pattern != null) {
					names = fileConnection.list(pattern, false);
				}
				else {
					names = fileConnection.list();
				}
				final StringBuffer path = new StringBuffer();
				while (names.hasMoreElements()) {
					path.setLength(0);
					path.append(dir);
					path.append((String)names.nextElement());
					list.add(path.toString());
					++count;
				}
				return count;
			}
			return -1;
		}
		catch (IOException ex) {
			return -1;
		}
		catch (SecurityException ex) {
			return -1;
		}
		catch (Exception ex) {
			return -1;
		}
		finally {
			if (fileConnection != null) {
				try {
					fileConnection.close();
				}
				catch (IOException ex) {}
			}
		}
	}

	public static String decodeUtf8(byte[] array, final int offset, int length) {
		try {
			if (length < 2) {
				return new String(array, offset, length, "UTF-8");
			}
			if ((array[offset + length - 1] & 0x80) == 0x0 && (array[offset + length - 2] & 0x80) != 0x0) {
				String s;
				if (offset + length < array.length) {
					final byte b = array[offset + length];
					array[offset + length] = 0;
					s = new String(array, offset, length + 1, "UTF-8");
					array[offset + length] = b;
				}
				else {
					final byte[] copy = new byte[length + 1];
					System.arraycopy(array, offset, copy, 0, length);
					array = copy;
					s = new String(array, 0, length + 1, "UTF-8");
				}
				return s.substring(0, s.length() - 1);
			}
			return new String(array, offset, length, "UTF-8");
		}
		catch (UnsupportedEncodingException ex) {
			throw new Error("No UTF-8 support: " + ex.getMessage());
		}
	}

	public static int indexOfChar(final StringBuffer sb, final char c, int i) {
		if (i < 0) {
			i = 0;
		}
		final int length = sb.length();
		while (i < length && sb.charAt(i) != c) {
			++i;
		}
		if (i == length) {
			return -1;
		}
		return i;
	}

	public static String replaceFirst(final String text, final String target, final String replacement) throws IllegalArgumentException {
		if (text == null || target == null || replacement == null) {
			throw new IllegalArgumentException();
		}
		final int index;
		if ((index = text.indexOf(target)) == -1) {
			return text;
		}
		final StringBuffer sb;
		(sb = new StringBuffer()).append(text.substring(0, index));
		sb.append(replacement);
		sb.append(text.substring(index + target.length()));
		return sb.toString();
	}
}
