package unnamed;

import java.util.Vector;

/**
 * Splits text at separators and parses number lists. Empty parts are kept, so "a,,b" gives three
 * parts; null text gives no parts.
 */
public final class TextSplitter {

    private TextSplitter() {
    }

    public static String[] split(String text, String separator) {
        return split(text, new String[] { separator });
    }

    /**
     * Splits at every occurrence of any of the separators; where several match at one place, the
     * first in the array wins.
     */
    public static String[] split(String text, String[] separators) {
        if (text == null) {
            return new String[0];
        }
        Vector parts = new Vector();
        int start = 0;
        int i = 0;
        int length = text.length();
        while (i < length) {
            int matched = -1;
            for (int s = 0; s < separators.length; s++) {
                String sep = separators[s];
                // Empty separators never match, so they cannot split the text.
                if (sep.length() > 0 && text.startsWith(sep, i)) {
                    matched = sep.length();
                    break;
                }
            }
            if (matched > 0) {
                // A separator at the very start gives an empty first part; "a,,b" gives "a", ""
                // and "b".
                parts.addElement(text.substring(start, i));
                i += matched;
                start = i;
            } else {
                i++;
            }
        }
        // The rest is always added, so "a," gives "a" and "", and empty text gives one empty part.
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Parses each part as a decimal number, or as hexadecimal after "0x" or "#" (so 0xRRGGBB
     * colours and alpha values above 0x7FFFFFFF work). A malformed part throws
     * NumberFormatException.
     */
    public static int[] parseInts(String[] parts) {
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Spaces around a number are allowed.
            String part = parts[i].trim();
            if (part.startsWith("0x") || part.startsWith("0X")) {
                // Parsed as a long, then cast, so "0xFF000000" gives -16777216 instead of failing.
                values[i] = (int) Long.parseLong(part.substring(2), 16);
            } else if (part.startsWith("#")) {
                values[i] = (int) Long.parseLong(part.substring(1), 16);
            } else {
                // Decimal values outside the int range throw NumberFormatException.
                values[i] = Integer.parseInt(part);
            }
        }
        return values;
    }
}
