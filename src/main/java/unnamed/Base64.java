/*
 * Converts bytes to Base64 text and back. encode packs every three input bytes into four 6-bit
 * indices looked up in ALPHABET, and pads a short final group with PAD. decode reverses this
 * through DECODE_TABLE, skipping line breaks, tabs and spaces. The static initializer fills
 * ALPHABET first because DECODE_TABLE is built as its inverse.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Base64
{
	  public static final byte[] ALPHABET;
	  public static byte PAD;
	  public static final byte[] DECODE_TABLE;

	  public static String encode(byte[] data) throws IOException
	  {
		  // Twice the input length is only a starting capacity; the output needs four bytes per
		  // three, and the buffer grows if needed.
		  ByteArrayOutputStream buf = new ByteArrayOutputStream(data.length << 1);
		  encodeBlock(data, 0, data.length, buf);
		  return new String(buf.toByteArray(), "UTF-8");
	  }

	  private static int encodeBlock(byte[] data, int offset, int length, OutputStream out) throws IOException
	  {
	    // Whole three-byte groups are encoded in the loop and a remainder of one or two bytes in
	    // the switch; for length 5, remainder is 2 and fullLength is 3.
	    int remainder = length % 3;
	    int fullLength = length - remainder;
	    for (int i = offset; i < fullLength + offset; i += 3)
	    {
	      int input1 = data[i] & 0xFF;
	      int input2 = data[(i + 1)] & 0xFF;
	      int input3 = data[(i + 2)] & 0xFF;

	      out.write(ALPHABET[(input1 >>> 2 & 0x3F)]);
	      out.write(ALPHABET[((input1 << 4 | input2 >>> 4) & 0x3F)]);
	      out.write(ALPHABET[((input2 << 2 | input3 >>> 6) & 0x3F)]);
	      out.write(ALPHABET[(input3 & 0x3F)]);
	    }
	    int input1;
	    int input2;
	    switch (remainder)
	    {
	    case 2: 
	    {
	      input1 = data[(offset + fullLength)] & 0xFF;
	      input2 = data[(offset + fullLength + 1)] & 0xFF;

	      int output1 = input1 >>> 2 & 0x3F;
	      int output2 = (input1 << 4 | input2 >>> 4) & 0x3F;
	      int output3 = input2 << 2 & 0x3F;

	      out.write(ALPHABET[output1]);
	      out.write(ALPHABET[output2]);
	      out.write(ALPHABET[output3]);
	      out.write(PAD);
	      break;
	    }
	    case 1: 
	    {
	      input2 = data[(offset + fullLength)] & 0xFF;
	      int output1 = input2 >>> 2 & 0x3F;
	      int output2 = input2 << 4 & 0x3F;

	      out.write(ALPHABET[output1]);
	      out.write(ALPHABET[output2]);
	      out.write(PAD);
	      out.write(PAD);
	    }
	    }
	    // Returns the count of characters written: for length 5 this is 3 / 3 * 4 + 4 = 8, four
	    // for the full group and four for the padded one.
	    return fullLength / 3 * 4 + (remainder == 0 ? 0 : 4);
	  }

	  private static boolean isWhitespace(char c)
	  {
	    return (c == '\n' || c == '\r' || c == '\t' || c == ' ');
	  }

	  public static byte[] decode(TextBuffer text) throws IOException
	  {
		 ByteArrayOutputStream buf = new ByteArrayOutputStream(text.length());
		 decodeBody(text, buf);
	    return buf.toByteArray();
	  }

	  private static int decodeBody(TextBuffer text, OutputStream out) throws IOException
	  {
	    int end;
		int count = 0;
	    // Trailing whitespace is trimmed first so the final four characters examined are the last
	    // real block; the text must keep at least four characters after trimming, or charAt gets a
	    // negative index.
	    for (end = text.length(); (end > 0) && (isWhitespace(text.charAt(end - 1))); end--);
	    // the last four characters are decoded separately because they may hold padding
	    int limit = end - 4;
	    int pos = skipWhitespace(text, 0, limit);
	    for (; pos < limit; pos = skipWhitespace(text, pos, limit))
	    {
	      byte b0 = DECODE_TABLE[text.charAt(pos++)];
	      pos = skipWhitespace(text, pos, limit);
	      byte b1 = DECODE_TABLE[text.charAt(pos++)];
	      pos = skipWhitespace(text, pos, limit);
	      byte b2 = DECODE_TABLE[text.charAt(pos++)];
	      pos = skipWhitespace(text, pos, limit);
	      byte b3 = DECODE_TABLE[text.charAt(pos++)];

	      // OutputStream.write keeps only the low eight bits, so the bits shifted above them need
	      // no masking.
	      out.write(b0 << 2 | b1 >> 4);
	      out.write(b1 << 4 | b2 >> 2);
	      out.write(b2 << 6 | b3);

	      count += 3;
	    }
	    return count + decodeLastBlock(out, text.charAt(end - 4), text.charAt(end - 3), text.charAt(end - 2), text.charAt(end - 1));
	  }

	  private static int decodeLastBlock(OutputStream out, char c0, char c1, char c2, char c3) throws IOException
	  {
	    byte v0;
	    // A PAD in the third slot means the block carried one byte, a PAD only in the fourth means
	    // two, and no PAD means three; the returned count matches.
	    if (c2 == PAD)
	    {
	      v0 = DECODE_TABLE[c0];
	      byte v1 = DECODE_TABLE[c1];

	      out.write(v0 << 2 | v1 >> 4);
	      return 1;
	    }if (c3 == PAD)
	    {
	      v0 = DECODE_TABLE[c0];
	      byte v1 = DECODE_TABLE[c1];
	      byte v2 = DECODE_TABLE[c2];

	      out.write(v0 << 2 | v1 >> 4);
	      out.write(v1 << 4 | v2 >> 2);
	      return 2;
	    }
	    v0 = DECODE_TABLE[c0];
	    byte v1 = DECODE_TABLE[c1];
	    byte v2 = DECODE_TABLE[c2];
	    byte v3 = DECODE_TABLE[c3];

	    out.write(v0 << 2 | v1 >> 4);
	    out.write(v1 << 4 | v2 >> 2);
	    out.write(v2 << 6 | v3);
	    return 3;
	  }

	  private static int skipWhitespace(TextBuffer text, int pos, int limit)
	  {
	    while ((pos < limit) && (isWhitespace(text.charAt(pos))))
	      pos++;
	    return pos;
	  }
	  
	static
	{	
	    ALPHABET = new byte[]{65, 66, 67, 68, 69, 70, 71, 72, 
	    	    73, 74, 75, 76, 77, 78, 79, 80, 
	    	    81, 82, 83, 84, 85, 86, 87, 88, 
	    	    89, 90, 97, 98, 99, 100, 101, 102, 
	    	    103, 104, 105, 106, 107, 108, 109, 110, 
	    	    111, 112, 113, 114, 115, 116, 117, 118, 
	    	    119, 120, 121, 122, 48, 49, 50, 51, 
	    	    52, 53, 54, 55, 56, 57, 43, 47};
	    PAD = 61;
	    // Only 128 entries exist, so decoding a character at or above 128 throws
	    // ArrayIndexOutOfBoundsException; characters absent from ALPHABET read as zero.
	    DECODE_TABLE = new byte[128];
	    for (int i = 0; i < ALPHABET.length; i++)
	      DECODE_TABLE[ALPHABET[i]] = ((byte)i);
	}
	  
}
