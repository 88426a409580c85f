package unnamed;

public final class StringCase {

    /**
     * Overwrites the first character before trimming. Empty text throws
     * StringIndexOutOfBoundsException.
     */
    public static String capitalizeFirst(int s, String s1, String s2) {
        StringBuffer buffer = new StringBuffer(DataSource.getText(s, s1, s2, false));
        buffer.setCharAt(0, 'C');
        return buffer.toString().trim();
    }

    public static String decapitalizeFirst(int s, String s1, String s2) {
        StringBuffer buffer = new StringBuffer(DataSource.getText(s, s1, s2, false));
        buffer.setCharAt(0, 'c');
        return buffer.toString().trim();
    }
}
