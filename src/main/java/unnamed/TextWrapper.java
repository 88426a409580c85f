/*
 * Breaks text into display lines for a Font. split cuts on one character, trimming the pieces and
 * dropping blank ones. wrap keeps text that fits the first width unwrapped; otherwise it splits at
 * newlines and hands each chunk too wide for the current width to wrapLine. wrapLine guesses a
 * break from the average character width, then backs off until the piece fits and ends at a space.
 * The first line may use a different width from the lines after it.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
	public static String[] split(String text, char c) {
		char[] arrC = text.toCharArray();
		ArrayList arrayList = null;
		int n = 0;
		int lastSplit = 0;
		for (n = 0; n < arrC.length; n++) {
			if (arrC[n] == c) {
				if (arrayList == null) {
					arrayList = new ArrayList();
				}
				String trimmed = (new String(arrC, lastSplit, n - lastSplit)).trim();
				addTrimmed(trimmed, arrayList);
				lastSplit = n + 1;
			}
		}
		if (arrayList == null) {
			// Without a separator, the text is returned as it is, untrimmed.
			return new String[] { text };
		}
		String finalChunk = new String(arrC, lastSplit, arrC.length - lastSplit);
		addTrimmed(finalChunk, arrayList);
		String[] arrStr = new String[arrayList.size];
		return (String[])arrayList.toArray(arrStr);
	}

	public static String[] wrap(String text, Font font, int firstWidth, int otherWidth) {
		// A nonpositive width disables wrapping.
		if ((firstWidth <= 0) || (otherWidth <= 0)) {
			return new String[] { text };
		}
		boolean hasNewline = text.indexOf('\n') != -1;
		int textWidth = font.stringWidth(text);
		if (textWidth <= firstWidth) {
			return hasNewline ? split(text, '\n') : new String[] { text };
		}
		ArrayList wrappedLines = new ArrayList();
		int width = firstWidth;
		if (hasNewline) {
			char[] textChars = text.toCharArray();
			int lastPos = 0;
			for (int i = 0; i < textChars.length; i++) {
				// The last character closes the final chunk and is included in it.
				if ((textChars[i] == '\n') || (i == textChars.length - 1)) {
					String chunk;
					if (i == textChars.length - 1) {
						chunk = new String(textChars, lastPos, i + 1 - lastPos);
					} else {
						chunk = new String(textChars, lastPos, i - lastPos);
					}
					int chunkWidth;
					if ((chunkWidth = font.stringWidth(chunk)) <= width) {
						addTrimmed(chunk, wrappedLines);
					} else {
						wrapLine(chunk, font, chunkWidth, width, otherWidth, wrappedLines);
					}
					lastPos = i + 1;
					// Only the first chunk is measured against firstWidth; every later one uses
					// otherWidth.
					width = otherWidth;
				}
			}
		} else {
			wrapLine(text, font, textWidth, width, otherWidth, wrappedLines);
		}
		String[] result = new String[wrappedLines.size];
		return (String[])wrappedLines.toArray(result);
	}

	private static void wrapLine(String line, Font font, int lineWidth, int maxWidth, int fallbackWidth, ArrayList out) {
		char[] chars = line.toCharArray();
		// average character width, scaled by 100, used to guess each line's length
		int averageWidth = lineWidth * 100 / chars.length;
		int lineStart = 0;
		while (true) {
			// The average width is scaled by 100, so the guess is a character count of at least 1.
			// Example: 300 pixels over 60 characters averages 500, and a width of 100 gives 20
			// characters.
			int i = Math.max(1, maxWidth * 100 / averageWidth);
			int lineEnd = i + lineStart;
			if (lineEnd >= chars.length) {
				String lastChunk = new String(chars, lineStart, chars.length - lineStart);
				addTrimmed(lastChunk, out);
				return;
			}
			// The guess shrinks one character at a time until the piece fits. If not even one
			// character fits, a first-line width is swapped for the fallback width, and at the
			// fallback width it throws.
			while (font.charsWidth(chars, lineStart, lineEnd - lineStart) > maxWidth) {
				lineEnd--;
				if (lineEnd <= lineStart) {
					if (maxWidth != fallbackWidth) {
						maxWidth = fallbackWidth;
						break;
					}
					throw new IllegalArgumentException();
				}
			}
			if (lineEnd < lineStart) {
				continue;
			}
			// break at the last space; without one, cut at the measured position
			int cutoff = lineEnd - lineStart;
			while (chars[lineEnd] != ' ') {
				lineEnd--;
				if (lineEnd < lineStart) {
					// With no space in the piece, a wider fallback width triggers a retry.
					// Otherwise the cut falls at the measured position, splitting a word.
					if (fallbackWidth > maxWidth) {
						maxWidth = fallbackWidth;
					} else {
						lineEnd = cutoff + lineStart;
					}
					break;
				}
			}
			if (lineEnd < lineStart) {
				continue;
			}
			String chunk = new String(chars, lineStart, lineEnd - lineStart);
			addTrimmed(chunk, out);
			// A space or tab at the break is skipped so the next line does not start with it.
			if ((chars[lineEnd] == ' ') || (chars[lineEnd] == '\t')) {
				lineStart = lineEnd + 1;
			} else {
				lineStart = lineEnd;
			}
			// Only the first produced line uses the width passed in as maxWidth.
			maxWidth = fallbackWidth;
		}
	}

	/**
	 * Blank strings are dropped, so blank lines never appear in the output.
	 */
	private static void addTrimmed(String s, ArrayList out) {
		String trimmed;
		if ((trimmed = s.trim()).length() > 0) {
			out.add(trimmed);
		}
	}
}
