/*
 * Fetches text from DataSource, sets its first character to 'C' or 'c' and trims the result.
 */
package unnamed;

public final class StringCase {

    public static String capitalizeFirst(int mode, String id, String suffix) {
        StringBuffer buffer = new StringBuffer(DataSource.getText(mode, id, suffix, false));
        // Replaces the first character whatever it was; on empty text, setCharAt throws
        // StringIndexOutOfBoundsException.
        buffer.setCharAt(0, 'C');
        return buffer.toString().trim();
    }

    public static String decapitalizeFirst(int mode, String id, String suffix) {
        StringBuffer buffer = new StringBuffer(DataSource.getText(mode, id, suffix, false));
        buffer.setCharAt(0, 'c');
        return buffer.toString().trim();
    }
}
