/*
 * Growable char buffer whose text is the window from start to end, with end also serving as the
 * append point. append grows the array as needed; skip, advance, setRange and trim move the
 * window, and the parse, compare and search methods read only the window. compareIgnoreCase is a
 * static helper on plain strings.
 */
package unnamed;

public final class TextBuffer {

    public char[] chars;

    public int start;

    public int end;

    public TextBuffer(final int capacity) {
        this.chars = new char[capacity];
        this.start = 0;
        this.end = 0;
    }

    public final void reset() {
        this.end = 0;
        this.start = 0;
    }

    public final void setRange(final int s, final int e) {
        this.start = s;
        this.end = e;
    }

    public final TextBuffer skip(final int n) {
        this.start += n;
        return this;
    }

    public final TextBuffer advance(final int offset, final int length) {
        this.start += offset;
        this.end = this.start + length;
        return this;
    }

    /**
     * Grows when the needed index reaches the array length, to the need times 4/3 plus 4: with 10
     * chars and a need of 10 the new array holds 17. The whole old array is copied.
     */
    private void ensureCapacity(final int minCapacity) {
        if (minCapacity >= this.chars.length) {
            final char[] newChars = new char[minCapacity * 4 / 3 + 4];
            System.arraycopy(this.chars, 0, newChars, 0, this.chars.length);
            this.chars = newChars;
            System.gc();
        }
    }

    /**
     * Passing end as the need guarantees end is a valid index before the write.
     */
    public final void append(final char ch) {
        ensureCapacity(this.end);
        this.chars[this.end++] = ch;
    }

    public final void append(final String s) {
        if (s != null && s.length() != 0) {
            ensureCapacity(this.end + s.length());
            s.getChars(0, s.length(), this.chars, this.end);
            this.end += s.length();
        }
    }

    /**
     * Matches only when the suffix has exactly the window's length, comparing from the back, so it
     * tests the whole window for equality; null gives false.
     */
    public final boolean endsWith(final String suffix) {
        if (suffix == null) return false;
        int len = this.end - this.start;
        if (suffix.length() == len) {
            int li = this.end;
            while (len != 0) {
                if (suffix.charAt(--len) != this.chars[--li]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Scans from the last candidate to the first and returns the index of the first one found
     * equal to the window; a null array or no match gives -1.
     */
    public final int lastIndexOfAny(final String[] candidates) {
        if (candidates == null) return -1;
        int i = candidates.length;
        while (i != 0) {
            if (endsWith(candidates[--i])) {
                return i;
            }
        }
        return -1;
    }

    public final boolean isTrue() {
        return endsWith("true");
    }

    /**
     * Only end being 0 counts as empty. An optional leading minus is taken, then every char must
     * be a decimal digit. For "-42": 4, then 4*10+2 is 42, negated to -42. Values past the int
     * range wrap without an error.
     */
    public final int parseInt() throws NumberFormatException {
        if (this.end == 0) {
            throw new NumberFormatException();
        }
        int result = 0;
        boolean negative = false;
        int index = this.start;
        if (this.chars[index] == '-') {
            negative = true;
            index++;
        }
        while (index != this.end) {
            final int digit = Character.digit(this.chars[index++], 10);
            if (digit < 0) {
                throw new NumberFormatException();
            }
            if (result == 0) {
                result = digit;
            } else {
                // result * 10 + digit
                result = (result << 3) + (digit + (result << 1));
            }
        }
        if (negative) result = -result;
        return result;
    }

    /**
     * Same scheme in base 16: for "1f", 1 then 1*16+15 gives 31.
     */
    public final int parseHex() throws NumberFormatException {
        if (this.end == 0) {
            throw new NumberFormatException();
        }
        int result = 0;
        boolean negative = false;
        int index = this.start;
        if (this.chars[index] == '-') {
            negative = true;
            index++;
        }
        while (index != this.end) {
            final int digit = Character.digit(this.chars[index++], 16);
            if (digit < 0) {
                throw new NumberFormatException();
            }
            if (result == 0) {
                result = digit;
            } else {
                result = (result << 4) + digit;
            }
        }
        if (negative) result = -result;
        return result;
    }

    public final int length() {
        return this.end - this.start;
    }

    public final char charAt(final int i) {
        return this.chars[this.start + i];
    }

    /**
     * Gives an empty string when end is 0, else the window's chars.
     */
    public final String toString() {
        return this.end != 0 ? new String(this.chars, this.start, this.end - this.start) : "";
    }

    /**
     * Chars match if equal as is, after upper-casing, or after lower-casing those upper-cased
     * forms. The first mismatch returns the difference of the lower-cased chars, so "abc" against
     * "ABD" gives 'c' - 'd' = -1; otherwise the length difference. Either string null returns 0.
     */
    public static int compareIgnoreCase(final String s1, final String s2) {
        if (s1 == null || s2 == null) return 0;
        final int len1 = s1.length();
        final int len2 = s2.length();
        int i;
        for (i = 0; i < len1 && i < len2; ++i) {
            final char ch1 = s1.charAt(i);
            final char ch2 = s2.charAt(i);
            if (ch1 != ch2) {
                char uc1 = Character.toUpperCase(ch1);
                char uc2 = Character.toUpperCase(ch2);
                if (uc1 != uc2) {
                    uc1 = Character.toLowerCase(uc1);
                    uc2 = Character.toLowerCase(uc2);
                    if (uc1 != uc2) {
                        return uc1 - uc2;
                    }
                }
            }
        }
        return len1 - len2;
    }

    /**
     * Result is relative to start, -1 when absent.
     */
    public final int indexOf(final char ch) {
        int i = this.start;
        while (i < this.end) {
            if (this.chars[i] == ch) {
                return i - this.start;
            }
            ++i;
        }
        return -1;
    }

    public final TextBuffer trim() {
        // Chars at or below space count as whitespace. The end loop stops at start.
        while (this.end > this.start && this.chars[this.end - 1] <= ' ') {
            --this.end;
        }
        // The start loop needs no bound: after the end loop the char at end - 1 is above space, so
        // it stops there at the latest.
        if (this.end > this.start) {
            while (this.chars[this.start] <= ' ') {
                ++this.start;
            }
        }
        return this;
    }

}
