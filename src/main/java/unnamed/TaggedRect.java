package unnamed;

/**
 * Region carrying a text tag and a kind number.
 */
public final class TaggedRect extends Region {
   public String  tag;
   public int     kind;

   public TaggedRect( int first, int second, int third, int fourth, String tag, int kind ) {
      super( first, second, third, fourth );
      this.tag = tag;
      this.kind = kind;
   }
}
