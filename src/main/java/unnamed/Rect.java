/*
 * Axis-aligned rectangle with inclusive overlap tests, intersection into a result the caller
 * supplies, centre and size helpers, and a 16-byte persistent form.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Rect implements Persistable {
   public int  maxX;
   public int  minX;
   public int  maxY;
   public int  minY;

   public Rect() {
   }

   /**
    * Arguments come in max-before-min order, unlike the min-first order of the stream form.
    */
   public Rect( int maxX, int minX, int maxY, int minY ) {
      this.maxX = maxX;
      this.minX = minX;
      this.maxY = maxY;
      this.minY = minY;
   }

   public final int centerX() {
      // Each bound is halved before adding so the sum cannot overflow; two odd bounds lose one,
      // e.g. 7 and 3 give 3 + 1 = 4 instead of 5.
      return ( this.maxX >> 1 ) + ( this.minX >> 1 );
   }

   public final int centerY() {
      return ( this.maxY >> 1 ) + ( this.minY >> 1 );
   }

   /**
    * The fifth argument is not used.
    */
   public final void set( int maxX, int minX, int maxY, int minY, int ignored ) {
      this.maxX = maxX;
      this.minX = minX;
      this.maxY = maxY;
      this.minY = minY;
   }

   public final boolean intersect( Rect other, Rect result ) {
      // The result is written only when the rectangles overlap; otherwise it is left unchanged and
      // false is returned.
      if ( this.overlaps( other ) ) {
         if ( this.minX < other.minX ) {
            result.minX = other.minX;
         } else {
            result.minX = this.minX;
         }

         if ( this.maxX > other.maxX ) {
            result.maxX = other.maxX;
         } else {
            result.maxX = this.maxX;
         }

         if ( this.minY - other.minY < 0 ) {
            result.minY = other.minY;
         } else {
            result.minY = this.minY;
         }

         if ( this.maxY - other.maxY > 0 ) {
            result.maxY = other.maxY;
         } else {
            result.maxY = this.maxY;
         }

         return true;
      } else {
         return false;
      }
   }

   private boolean overlaps( Rect other ) {
      // Edges are inclusive, so rectangles that only touch overlap, e.g. x ranges 0 to 10 and 10
      // to 20 give an intersection with minX and maxX both 10.
      if ( this.minX <= other.maxX && this.maxX >= other.minX && this.minY <= other.maxY && this.maxY >= other.minY ) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Field order must stay the same as in writeTo.
    */
   public final void readFrom( DataInputStream stream ) throws IOException {
      this.minX = stream.readInt();
      this.minY = stream.readInt();
      this.maxX = stream.readInt();
      this.maxY = stream.readInt();
   }

   /**
    * Four ints, 16 bytes, in the order minX, minY, maxX, maxY.
    */
   public final void writeTo( DataOutputStream stream ) throws IOException {
      stream.writeInt( this.minX );
      stream.writeInt( this.minY );
      stream.writeInt( this.maxX );
      stream.writeInt( this.maxY );
   }

   public final int getHeight() {
      // Plain difference of the bounds, so a rectangle whose bounds are equal has size 0.
      return this.maxY - this.minY;
   }

   public final int getWidth() {
      return this.maxX - this.minX;
   }
}
