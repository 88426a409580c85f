/*
 * Wraps a byte array with a byte cursor (bytePos) and a bit mask that walks from the most
 * significant bit (128) down to 1. Bit reads and writes move the mask and roll over to the next
 * byte. Byte reads (readBytes, readUnsignedInt, readChar, readUnsignedByte, readString, skipBytes)
 * move only bytePos and leave the mask as it is, so call alignToByte before switching from bits to
 * bytes, or the byte read starts in a partly consumed byte. readUtf hands off to a Utf8Decoder
 * that reset builds over the same array, then copies the decoder's offset back into bytePos.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class BitStream {
  public byte[] data;
  public int bytePos;

   /**
    * Marks the current bit within data[bytePos]: 128 means byte-aligned, 1 means the last bit of
    * the byte.
    */
   private int bitMask;
   private Utf8Decoder utfDecoder;

  public BitStream(byte[] data) {
    this.data = data;
    reset();
  }

  public BitStream(int length) {
    data = new byte[length];
    reset();
  }

  /**
   * Moves to the next byte only if some bit of the current byte was used. For example, after 3
   * bits the mask is 16, so bytePos advances by one; at mask 128 nothing moves.
   */
  public final void alignToByte() {
    if (bitMask != 128) bytePos++;
    bitMask = 128;
  }

  /**
   * Writes the low 8 bits of each char, then a zero byte, which is the terminator readString stops
   * at. Characters above 255 lose their high bits.
   */
  public final void writeString(String s) {
    for (int i = 0; i < s.length(); i++) {
      writeBits(s.charAt(i), 8);
    }

    writeBits(0, 8);
  }

  public final void writeBits(int value, int numBits) {
    // Moves the top wanted bit up to bit 31 so the loop can test bit 31 each time. For example,
    // value 5 with numBits 3 becomes 0xA0000000, and the bits 1, 0, 1 are written most significant
    // first.
    value <<= 32 - numBits;
    for (int i = numBits; i-- > 0; value <<= 1)
      writeBit((value & 0x80000000) != 0);

  }


   public final void writeBit(boolean bit) 
{

// Sets or clears only the current bit and leaves the byte's other bits as they are, so writing
// over existing data is possible.
if (bit) data[bytePos] |= (byte)bitMask;
    else {
        data[bytePos] &= (byte) (0xFF ^ bitMask);
    }
    bitMask >>= 1;
    if (bitMask == 0) {
        bitMask = 128;
        bytePos++;
    }
}

  public final int getBitPosition() {
    // Bit offset is the byte index times 8 plus how far the mask has moved. For example, bytePos 2
    // with mask 0x20 gives 16 + 2 = 18.
    int pos = bytePos << 3;
    switch (bitMask) {
      case 0x80:
        return pos;
      case 0x40:
        return pos + 1;
      case 0x20:
        return pos + 2;
      case 0x10:
        return pos + 3;
      case 0x08:
        return pos + 4;
      case 0x04:
        return pos + 5;
      case 0x02:
        return pos + 6;
      case 0x01:
        return pos + 7;
    }
    return pos;
  }

  public final void reset() {
    bytePos = 0;
    bitMask = 128;
    // A new decoder is made over the current array on each reset; readUtf reads through it.
    utfDecoder = new Utf8Decoder(data);
  }

   public final int readBit()
    {
      int bit = (data[bytePos] & bitMask) != 0 ? 1 : 0;
      bitMask >>= 1;
      if (bitMask == 0) {
        bitMask = 128;
        bytePos++;
      }
      return bit != 0 ? 1 : 0;

  }

   /**
    * Bits are read most significant first, so bits 1, 1, 0 give 6. Values wider than 32 bits do
    * not fit in the int result.
    */
   public final int readBits(int numBits) {
        int value = 0;
        while (numBits-- > 0) {
            value <<= 1;

            int bit = (data[bytePos] & bitMask) != 0 ? 1 : 0;
            bitMask >>= 1;
            if (bitMask == 0) {
                bitMask = 128;
                bytePos++;
            }

            if (bit != 0) {
                value |= 1;
            } else {
                value |= 0;
            }
        }

        return value;
    }

   public final byte[] readBytes(int length) 
{
    byte[] result = new byte[length];
    System.arraycopy(
        data,
        bytePos,
        result,
        0,
        length);
    bytePos += length;


    return result;

  }

   public final long readUnsignedInt() 
{

    int b1 = (0xFF & data[bytePos]);
    int b2 = (0xFF & data[bytePos + 1]);
    int b3 = (0xFF & data[bytePos + 2]);
    int b4 = (0xFF & data[bytePos + 3]);
    // The shifts are done in int, so a first byte of 128 or more makes the value negative, and it
    // is sign-extended into the long. The mask on the next line restores the unsigned value; for
    // example, bytes FF 00 00 01 give 4278190081.
    long l = (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
    l &=0xFFFFFFFFl;
    bytePos +=4;

    return l;

  }

   public final char readChar() 
{
    int b1 = (0xFF & data[bytePos]);
    int b2 = (0xFF & data[bytePos + 1]);
    // Big-endian: the first byte is the high half of the char.
    char ch =(char)((b1 << 8) | b2);

    bytePos+=2;

    return ch;
  }

   public final short readUnsignedByte() 
{
    return (short) (0xFF & data[bytePos++]);
  }

   // The first bit is the sign; a set sign bit starts the value at -1 (two's complement).
   public final int readSignedBits(int numBits)
    {
      int sign = (data[bytePos] & bitMask) != 0 ? 1 : 0;
      bitMask >>= 1;
      if (bitMask == 0) {
        bitMask = 128;
        bytePos++;
      }
      // Worked example with 3 bits 1, 1, 0: the value starts at -1, becomes -2 | 1 = -1, then -2,
      // which is 110 read as two's complement.
      int value = sign == 1 ? -1 : 0;
      numBits--;

      while (numBits-- > 0) {
        value <<= 1;

        int bit = (data[bytePos] & bitMask) != 0 ? 1 : 0;
        bitMask >>= 1;
        if (bitMask == 0) {
          bitMask = 128;
          bytePos++;
        }

        if (bit != 0) {
          value |= 1;
        } else {
          value |= 0;
        }
      }

      return value;

  }

   public final String readString()
    {
      StringBuffer strbuf = new StringBuffer();
      // Each byte up to the zero terminator becomes one char. Without a zero byte before the end
      // of the array, this loop runs past the end and throws.
      while ((char) data[bytePos] != 0) {
        strbuf.append((char) data[bytePos]);
        bytePos++;
      }

      // Steps over the terminator so the next read starts after the string.
      bytePos++;
      return strbuf.toString();

  }

  /**
   * When decoding fails, the caller gets the literal text "UTF error" instead of an exception, and
   * bytePos stays unchanged.
   */
  public final String readUtf() 
{
    try {
      String str = utfDecoder.readStringAt(bytePos);
      bytePos = utfDecoder.offset;
      return str;

    } catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
      return "UTF error";
    }
  }

  public final void skipBytes(int byteCount) {
    for (int i = 0; i < byteCount; i++)
      bytePos++;

  }

  /**
   * Counts whole bytes from bytePos, including a partly read current byte.
   */
  public final int remaining() {
    return (data.length - bytePos);

  }

   public final int getLength() {
        return data.length;

    }
}
