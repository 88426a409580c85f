/*
 * Shows a label and a text value in a framed box and edits the value in a full-screen TextBox.
 * Activating the widget, by its command or by FIRE, a digit, '#' or '*', loads the field's text
 * into the box and puts the box on the display. OK copies the box's string back into the field and
 * calls attachToOwner and then the optional listener, while Cancel restores the box from the
 * field. Both then show the navigator again. The anonymous commands reach the field's private
 * state through the static accessors at the end.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class TextInputField extends Widget {
   private TextBox   textBox;
   public String     label;
   public String     text;

   public TextInputField( String commandLabel, String title, String initialText ) {
      this( commandLabel, title, initialText, null );
   }

   public TextInputField( String commandLabel, String title, String initialText, ItemStyle style ) {
      // Without constraints 0 is passed, which TextField defines as ANY.
      this( commandLabel, title, initialText, 0, style );
   }

   public TextInputField( String commandLabel, String title, String initialText, int constraints ) {
      this( commandLabel, title, initialText, constraints, null, null );
   }

   public TextInputField( String commandLabel, String title, String initialText, int constraints, ItemStyle style ) {
      this( commandLabel, title, initialText, constraints, null, style );
   }

   public TextInputField( String commandLabel, String title, String initialText, int constraints, ItemListener listener, ItemStyle style ) {
      super( null, style );
      this.label = title;
      this.text = initialText;
      // The box holds at most 255 characters; the TextBox constructor rejects a longer initial
      // text with IllegalArgumentException.
      textBox = new TextBox( title, this.text, 255, constraints );

      textBox.addCommand( new AbstractActionCommand( getHost().okLabel, Command.OK, 1 ) {
         private final ItemListener   itemListener;
         private final TextInputField owner;

         {
            owner = TextInputField.this;
            itemListener = listener;
         }

         public final void onAction() {
            // The text is stored before the listener runs, so the listener sees the new value.
            TextInputField.setText( owner, TextInputField.getTextBox( owner ).getString() );
            owner.attachToOwner();
            if ( itemListener != null ) {
               itemListener.onAction();
            }

            Display display = KeyMapper.getDisplay();
            PanelHost navigator = KeyMapper.getNavigator();
            navigator.show( display );
         }
      } );

      textBox.addCommand( new AbstractActionCommand( getHost().cancelLabel, Command.CANCEL, 1 ) {
         private final TextInputField owner;

         {
            owner = TextInputField.this;
         }

         public final void onAction() {
            // Cancel puts the field's current text back into the box, throwing away the edit.
            TextInputField.getTextBox( owner ).setString( TextInputField.getTextOrEmpty( owner ) );
            owner.attachToOwner();
            Display display = KeyMapper.getDisplay();
            PanelHost navigator = KeyMapper.getNavigator();
            navigator.show( display );
         }
      } );

      // OK and Cancel are routed through the shared CommandDispatcher, which the key handler also
      // uses.
      textBox.setCommandListener( CommandDispatcher.getInstance() );
      super.setCommand( new AbstractActionCommand( commandLabel, Command.OK, 1 ) {
         private final TextInputField owner;

         {
            owner = TextInputField.this;
         }

         public final void onAction() {
            // The box is refilled each time it opens, so changes made to the field since the last
            // edit appear, and a null text shows as empty.
            TextInputField.getTextBox( owner ).setString( TextInputField.getTextOrEmpty( owner ) );
            KeyMapper.getDisplay().setCurrent( TextInputField.getTextBox( owner ) );
         }
      } );
   }

   public final int getPreferredHeight( int size ) {
      // Two 4-pixel margins around the label line and the text line, e.g. fonts 12 and 14 pixels
      // high give 34.
      return 4 + super.font.getHeight() + super.altFont.getHeight() + 4;
   }

   public final int getPreferredWidth( int size ) {
      return size;
   }

   public final void paintContent( Graphics graphics, int size, boolean selected ) {
      int background = ThemeColors.getBackgroundColor();
      int border = ThemeColors.getBorderColor();
      if ( selected ) {
         background = ThemeColors.getSelectedBackgroundColor();
         border = ThemeColors.getSelectedBorderColor();
      }

      int top = this.posY + 2;
      int left = super.posX + 1;
      int boxTop = top + super.font.getHeight();
      int boxWidth = this.getPreferredWidth( size ) - 3;
      // The box height reuses size: preferred height less the label line and 5 pixels, 17 in the
      // 12 and 14 example.
      size = this.getPreferredHeight( size ) - super.font.getHeight() - 2 - 3;
      GraphicsUtils.getInstance().drawShadowBox( graphics, left, boxTop, boxWidth, size, 3, -1426063361, background );
      graphics.setColor( border );
      GraphicsUtils.getInstance().drawCornerFrame( graphics, left + 1, boxTop + 1, boxWidth - 2, size - 2, 2 );
      String value = this.label;
      graphics.setColor( super.width );
      if ( value != null ) {
         graphics.setFont( super.font );
         // Both strings are cut with ellipsize to the box width less 3 so they stay inside the
         // frame; anchor 20 is TOP|LEFT.
         graphics.drawString( GraphicsUtils.getInstance().ellipsize( value, boxWidth - 3, super.font ), left + 2, top, 20 );
      }

      value = this.getText();
      graphics.setColor( super.height );
      if ( value != null ) {
         graphics.setFont( super.altFont );
         graphics.drawString( GraphicsUtils.getInstance().ellipsize( value, boxWidth - 3, super.altFont ), left + 4, boxTop + 2, 20 );
      }
   }

   public String getText() {
      return this.text;
   }

   public final boolean handleKeyPressed( int keyCode ) {
      if ( !super.disabled && super.visible ) {
         boolean handled = false;
         // FIRE is tested after key mapping, while digits, '#' and '*' are compared as raw key
         // codes.
         int mapped = KeyMapper.map( keyCode );
         // digit keys, '#' and '*' open the text box as well
         if ( ( mapped == Canvas.FIRE
            || keyCode == Canvas.KEY_NUM0
            || keyCode == Canvas.KEY_NUM1
            || keyCode == Canvas.KEY_NUM2
            || keyCode == Canvas.KEY_NUM3
            || keyCode == Canvas.KEY_NUM4
            || keyCode == Canvas.KEY_NUM5
            || keyCode == Canvas.KEY_NUM6
            || keyCode == Canvas.KEY_NUM7
            || keyCode == Canvas.KEY_NUM8
            || keyCode == Canvas.KEY_NUM9
            || keyCode == Canvas.KEY_POUND
            || keyCode == Canvas.KEY_STAR ) && super.getCommand() != null ) {
            CommandDispatcher.getInstance().dispatch( super.getCommand() );
            handled = true;
         }

         // False for any other key or when no command is set.
         return handled;
      } else {
         return false;
      }
   }

   /**
    * Returns the assigned text; null is kept as null, and getTextOrEmpty turns it into an empty
    * string for the box.
    */
   public static String setText( TextInputField field, String text ) {
      return field.text = text;
   }

   public static TextBox getTextBox( TextInputField field ) {
      return field.textBox;
   }

   public static String getTextOrEmpty( TextInputField field ) {
      return field.text == null ? "" : field.text;
   }
}
