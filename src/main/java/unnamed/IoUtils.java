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
			final char char1;
			if ((char1 = s.charAt(i)) >= 'A' && char1 <= 'Z' || char1 >= 'a' && char1 <= 'z' || char1 >= '0' && char1 <= '9' || char1 == '-' || char1 == '_' || char1 == '.' || char1 == '~') {
				sb.append(char1);
			} else if (char1 >= '\u0001' && char1 <= '\u007f') {
				appendPercentByte((byte) char1, sb);
			} else if (char1 <= '\u07ff') {
				appendPercentByte((byte) (0xC0 | (0x1F & char1 >> 6)), sb);
				appendPercentByte((byte) (0x80 | (0x3F & char1)), sb);
			} else {
				appendPercentByte((byte) (0xE0 | (0xF & char1 >> 12)), sb);
				appendPercentByte((byte) (0x80 | (0x3F & char1 >> 6)), sb);
				appendPercentByte((byte) (0x80 | (0x3F & char1)), sb);
			}
		}
	}

	private static void appendPercentByte(final byte b, final StringBuffer sb) {
		final String s = "0123456789ABCDEF";
		sb.append("%");
		sb.append(s.charAt((b & 0xF0) >> 4));
		sb.append(s.charAt(b & 0xF));
	}

	public static String[] listFiles(final String s, final String s2) {
		Enumeration listRoots;
		try {
			listRoots = FileSystemRegistry.listRoots();
		}
		catch (SecurityException ex) {
			return null;
		}
		final StringBuffer sb2 = new StringBuffer();
		final ArrayList list = new ArrayList();
		if (listRoots != null) {
			while (listRoots.hasMoreElements()) {
				sb2.setLength(0);
				sb2.append("file:///");
				sb2.append((String)listRoots.nextElement());
				if (s2 == null) {
					collectFiles(sb2.toString(), s, list);
				}
				else {
					sb2.append(s2);
					listDirectory(sb2.toString(), "*" + s, list);
				}
			}
		}
		final String[] array = new String[list.size];
		list.toArray(array);
		return array;
	}

	private static void collectFiles(final String s, final String s2, final ArrayList list) {
		FileConnection fileConnection = null;
		final ArrayList list2 = new ArrayList();
		try {
			try {
				if ((fileConnection = (FileConnection) Connector.open(s, 1)).isDirectory()) {
					final Enumeration list3 = fileConnection.list();
					final StringBuffer sb2 = new StringBuffer();
					while (list3.hasMoreElements()) {
						final String s3 = (String)list3.nextElement();
						sb2.setLength(0);
						sb2.append(s);
						if (s3.endsWith("/")) {
							sb2.append(s3);
							list2.add(sb2.toString());
						}
						else if (s3.endsWith(s2)) {
							sb2.append(s3);
							list.add(sb2.toString());
						}
					}
					if (list2.size == 0) {
						return;
					}
				}
			}
			catch (IOException ex) {}
			catch (SecurityException ex2) {}
			catch (Exception ex3) {}
		}
		finally {
			if (fileConnection != null) {
				try {
					fileConnection.close();
				}
				catch (IOException ex5) {}
			}
		}
		// recurse into the subdirectories found above
		for (int i = 0; i < list2.size; ++i) {
			collectFiles((String) list2.get(i), s2, list);
		}
	}

	private static int listDirectory(final String s, final String s2, final ArrayList list) {
		FileConnection fileConnection = null;
		int count = 0;
		try {
			if ((fileConnection = (FileConnection)Connector.open(s, 1)).isDirectory()) {
				Enumeration list2 = null;
				if (s2 != null) {
					list2 = fileConnection.list(s2, false);
				}
				else {
					list2 = fileConnection.list();
				}
				final StringBuffer sb2 = new StringBuffer();
				while (list2.hasMoreElements()) {
					sb2.setLength(0);
					sb2.append(s);
					sb2.append((String)list2.nextElement());
					list.add(sb2.toString());
					++count;
				}
				return count;
			}
			return -1;
		}
		catch (IOException ex) {
			return -1;
		}
		catch (SecurityException ex2) {
			return -1;
		}
		catch (Exception ex3) {
			return -1;
		}
		finally {
			if (fileConnection != null) {
				try {
					fileConnection.close();
				}
				catch (IOException ex4) {}
			}
		}
	}

	public static String decodeUtf8(byte[] array, final int n, int n2) {
		try {
			if (n2 < 2) {
				return new String(array, n, n2, "UTF-8");
			}
			if ((array[n + n2 - 1] & 0x80) == 0x0 && (array[n + n2 - 2] & 0x80) != 0x0) {
				String s;
				if (n + n2 < array.length) {
					final byte b = array[n + n2];
					array[n + n2] = 0;
					s = new String(array, n, n2 + 1, "UTF-8");
					array[n + n2] = b;
				}
				else {
					final byte[] array2 = new byte[n2 + 1];
					System.arraycopy(array, n, array2, 0, n2);
					array = array2;
					s = new String(array, 0, n2 + 1, "UTF-8");
				}
				return s.substring(0, s.length() - 1);
			}
			return new String(array, n, n2, "UTF-8");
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

	public static String replaceFirst(final String s, final String s2, final String s3) throws IllegalArgumentException {
		if (s == null || s2 == null || s3 == null) {
			throw new IllegalArgumentException();
		}
		final int index;
		if ((index = s.indexOf(s2)) == -1) {
			return s;
		}
		final StringBuffer sb;
		(sb = new StringBuffer()).append(s.substring(0, index));
		sb.append(s3);
		sb.append(s.substring(index + s2.length()));
		return sb.toString();
	}
}
