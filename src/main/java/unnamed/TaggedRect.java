/*
 * A Region carrying a text tag and an integer kind alongside its coordinates.
 */
package unnamed;

public final class TaggedRect extends Region {
   public String  tag;
   public int     kind;

   public TaggedRect( int x, int y, int x2, int y2, String tag, int kind ) {
      super( x, y, x2, y2 );
      this.tag = tag;
      this.kind = kind;
   }
}
