/*
 * Draws an item with an optional radio or checkbox marker to the left of its text and image.
 * setBounds builds the marker images on first use, widens the layout by the marker plus the gap
 * and grows the content height to fit the marker. paintContent then draws the current marker and
 * shifts the inherited content past it. The four marker images are static and shared by all
 * instances, drawn once in the marker colour of whichever instance creates them first. setSelected
 * and toggle swap the current image between the on and off images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MarkerItem extends ImageItem2 {
   private static Image radioSelectedImage;
   private static Image radioImage;
   private static Image checkboxSelectedImage;
   private static Image checkboxImage;
   private boolean      checkbox;
   private Image        onImage;
   private Image        offImage;
   public boolean       selected;
   private Image        currentImage;
   private int          markerWidth;
   private int          extraHeight;
   private boolean      hasMarker;
   private int          markerColor;
   /**
    * When set, no off image is built and an unselected marker draws nothing.
    */
   private boolean      hideOff;

   public MarkerItem( String text, Image image, int markerType, ItemStyle style ) {
      super( text, image, style );
      // markerType 1 gives a radio marker and 2 a checkbox; any other value shows no marker.
      this.hasMarker = markerType == 1 || markerType == 2;
      this.checkbox = markerType == 2;
   }

   public final void setBounds( int x, int y ) {
      if ( !this.hasMarker ) {
         super.setBounds( x, y );
      } else {
         if ( this.onImage == null ) {
            this.onImage = this.createOnImage();
         }

         if ( this.offImage == null && !this.hideOff ) {
            this.offImage = this.createOffImage();
         }

         // The marker column takes the width of the wider of the two images, e.g. 12 for the
         // checkbox images.
         int width = this.onImage.getWidth();
         if ( !this.hideOff && this.offImage.getWidth() > width ) {
            width = this.offImage.getWidth();
         }

         int offset = width + super.gap;
         this.markerWidth = offset;
         int height = this.onImage.getHeight();
         if ( !this.hideOff && this.offImage.getHeight() > height ) {
            height = this.offImage.getHeight();
         }

         super.setBounds( x - offset, y - offset );
         super.contentX += offset;
         if ( super.contentHeight < height ) {
            // Example: a 12-pixel marker beside 8-pixel content gives extraHeight 4, which
            // paintContent adds to y.
            this.extraHeight = height - super.contentHeight;
            super.contentHeight = height;
         } else {
            this.extraHeight = 0;
         }

         // The current image is picked here because the on and off images exist only after the
         // first setBounds.
         if ( this.selected ) {
            this.currentImage = this.onImage;
         } else {
            this.currentImage = this.offImage;
         }

      }
   }

   private Image createOnImage() {
      if ( this.checkbox ) {
         if ( checkboxSelectedImage == null ) {
            checkboxSelectedImage = Image.createImage( 12, 12 );
            Graphics graphics;
            ( graphics = checkboxSelectedImage.getGraphics() ).setColor( this.markerColor );
            // Two nested frames give a 2-pixel border; the selected box adds both diagonals as a
            // cross.
            graphics.drawRect( 0, 0, 11, 11 );
            graphics.drawRect( 1, 1, 9, 9 );
            graphics.drawLine( 0, 0, 11, 11 );
            graphics.drawLine( 11, 0, 0, 11 );
         }

         return checkboxSelectedImage;
      } else {
         if ( radioSelectedImage == null ) {
            radioSelectedImage = Image.createImage( 11, 11 );
            Graphics graphics;
            ( graphics = radioSelectedImage.getGraphics() ).setColor( this.markerColor );
            graphics.fillRect( 0, 0, 12, 12 );
            graphics.setColor( 0xFFFFFF );
            // A white disc inset by one pixel sits on the coloured square; the selected radio adds
            // a 5-pixel dot at its centre.
            graphics.fillArc( 1, 1, 9, 9, 0, 360 );
            graphics.setColor( this.markerColor );
            graphics.fillArc( 3, 3, 5, 5, 0, 360 );
         }

         return radioSelectedImage;
      }
   }

   private Image createOffImage() {
      if ( this.checkbox ) {
         if ( checkboxImage == null ) {
            checkboxImage = Image.createImage( 12, 12 );
            Graphics graphics;
            ( graphics = checkboxImage.getGraphics() ).setColor( this.markerColor );
            graphics.drawRect( 0, 0, 11, 11 );
            graphics.drawRect( 1, 1, 9, 9 );
         }

         return checkboxImage;
      } else {
         if ( radioImage == null ) {
            radioImage = Image.createImage( 11, 11 );
            Graphics graphics;
            ( graphics = radioImage.getGraphics() ).setColor( this.markerColor );
            graphics.fillRect( 0, 0, 12, 12 );
            graphics.setColor( 0xFFFFFF );
            graphics.fillArc( 1, 1, 9, 9, 0, 360 );
         }

         return radioImage;
      }
   }

   public final void paintContent( int x, int y, int right, int bottom, Graphics graphics ) {
      if ( this.hasMarker ) {
         if ( this.currentImage != null ) {
            // Anchor 20 is TOP|LEFT, so the marker's top-left corner sits at x, y.
            graphics.drawImage( this.currentImage, x, y, 20 );
         }

         x += this.markerWidth;
         right += this.markerWidth;
         y += this.extraHeight;
      }

      super.paintContent( x, y, right, bottom, graphics );
   }

   public final void applyStyle( ItemStyle style ) {
      super.applyStyle( style );
   }

   public final void setSelected( boolean selected ) {
      // Before the first setBounds both images are null, so the marker stays undrawn until then.
      this.selected = selected;
      if ( selected ) {
         this.currentImage = this.onImage;
      } else {
         this.currentImage = this.offImage;
      }

   }

   public final void toggle() {
      this.setSelected( !this.selected );
   }
}
