/*
 * Decodes one coordinate pair from a bit stream, scales and offsets it with the writer's transform
 * and clamps the result into int range. It can also hand the writer a copy of the pair.
 */
package unnamed;

public final class CoordCommand extends TileFeatureArg {
   public int  x;
   public int  y;

   /**
    * Sets only the weight; the first argument is not used.
    */
   public CoordCommand( int ignored, int weight ) {
      this.weight = weight;
   }

   private CoordCommand( int x, int y, int ignored ) {
      this.x = x;
      this.y = y;
   }

   public final int getCount() {
      return 1;
   }

   public final boolean read( int index, BitStream stream, Writer2 writer, TileFeatureArg previous, boolean store ) {
      Response transform = writer.transform;
      stream.alignToByte();
      char rawX = stream.readChar();
      char rawY = stream.readChar();
      // Example: raw 100 with scale 10 and offset 5 gives 1005; the offsets array holds x at index
      // 0 and y at index 1.
      long scaledX = rawX * transform.scale + transform.offsets[ 0 ];
      long scaledY = rawY * transform.scale + transform.offsets[ 1 ];
      // keep the coordinates inside the int range
      if ( scaledX < Integer.MIN_VALUE ) {
         // Values out of range clamp to -2147483647 below and 2147483646 above.
         scaledX = -2147483647L;
      }

      if ( scaledY < Integer.MIN_VALUE ) {
         scaledY = -2147483647L;
      }

      if ( scaledX > Integer.MAX_VALUE ) {
         scaledX = 2147483646L;
      }

      if ( scaledY > Integer.MAX_VALUE ) {
         scaledY = 2147483646L;
      }

      this.x = ( int )scaledX;
      this.y = ( int )scaledY;
      if ( store ) {
         // The stored copy carries the final coordinates; the index is passed but not kept.
         writer.add( new CoordCommand( this.x, this.y, index ) );
      }

      return true;
   }
}
