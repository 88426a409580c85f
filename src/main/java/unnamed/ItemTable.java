/*
 * Key lookup table read from a BitStream: a base char, a count, then that many Mapping records.
 * findItem returns the Mapping at keyCode minus base, or null outside the range.
 */
package unnamed;

import java.util.Vector;

public final class ItemTable
{
  private char separator;
  private Vector items;
  
  public final void read(BitStream stream)
  {
    separator = stream.readChar();
    char count = stream.readChar();
    items = new Vector(count);
    for (int i = 0; i < count; i++) {
      Mapping item;
      (item = new Mapping()).read(stream);
      items.addElement(item);
    }
  }

  public final Mapping findItem(KeyEvent event)
  {
    return itemAt(event.keyCode);
  }

  // Items are stored relative to the first key read from the stream.
  private Mapping itemAt(int key)
  {
    int offset = key - separator;
    // Base 48 with 10 items: key 50 gives item 2, and keys 47 or 58 give null.
    return (offset < 0) || (offset >= items.size()) ? null : (Mapping)items.elementAt(offset);
  }
}
