/*
 * Loads and caches images per section, either reading a whole section at once from the data source
 * into a slot array or fetching single images through the superclass and caching them by slot. A
 * section is read as a 4-byte header followed by records of index, length and image bytes, and
 * every record is decoded through one shared buffer that only grows.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageBank extends StringTable2 {
   private Image[][] imageTable;
   public static byte[] buffer;

   public ImageBank(ResourceStore store, ResourceLoader3 loader) {
      super(store, loader);
      // Six section slots; each array stays null until its section is first used.
      this.imageTable = new Image[6][];
   }

   private static byte[] ensureBuffer( int size ) {
      if (buffer.length < size) {
         // Grows to a third more plus 4 to cut reallocations, e.g. a 6000-byte image makes an
         // 8004-byte buffer, which later images of that size or smaller reuse.
         buffer = new byte[ size * 4 / 3 + 4 ];
      }

      return buffer;
   }

   private static void readImages( DataInputStream stream, Image[] images ) throws IOException {
      stream.skipBytes( 4 );

      while ( stream.available() > 3 ) {
         int index = stream.readInt();
         int length = stream.readInt();
         if ( index < images.length ) {
            byte[] data = ensureBuffer( length );
            stream.readFully( data, 0, length );
            images[ index ] = Image.createImage( data, 0, length );
         } else {
            // A record whose index lies past the table is skipped by its length so that the next
            // record stays aligned.
            stream.skipBytes( length );
         }
      }

   }

   private void loadSection( int section ) {
      if( this.imageTable[section] != null ) {
         return;
      }
      System.gc();
      // The array is stored before reading, so after a failed read the section counts as loaded
      // and its unread slots stay null.
      this.imageTable[section] = new Image[this.getOffset(section) + this.getCount(section)];
      DataInputStream stream = null;
      try {
         stream = this.dataSource.openSection( section );
         readImages( stream, this.imageTable[section] );
      } catch(IOException e) {
      } finally {
         if( stream != null ) {
            try {
               stream.close();
            } catch(IOException e) {
            }
         }
      }

   }

   public final Image getImage( int section, int index ) {
      this.loadSection( section );
      // Here index is used as the slot itself, with no section offset added, unlike
      // getCachedImage.
      return this.imageTable[section][index];
   }

   public final Image getCachedImage( int section, int index ) {
      // An image the section lacks is none, as in StringTable2.loadImage.
      if ( index < 0 || index >= this.getCount( section ) ) return null;
      // Example: a section offset of 3 and index 2 give slot 5.
      int slot = index + this.getOffset( section );
      if ( this.imageTable[section] != null && this.imageTable[section][slot] != null ) {
         return this.imageTable[section][slot];
      } else {
         Image image = super.loadImage( section, index );
         if ( this.imageTable[section] == null ) {
            this.imageTable[section] = new Image[this.getOffset(section) + this.getCount(section)];
         }
         this.imageTable[section][slot] = image;
         return image;
      }
   }

   static {
      buffer = new byte[4096];
   }
}
