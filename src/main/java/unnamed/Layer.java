/*
 * Base for an input layer kept in an InputManager stack: it holds an owner and a listener to
 * dispose, a priority for ordering, and input hooks that by default report every event as
 * consumed.
 */
package unnamed;

public abstract class Layer {
   private ItemListener owner;
   public ItemListener listener;
   public InputManager parentStack;
   public int priority;

   public Layer(ItemListener listener) {
      this.listener = listener;
   }

   /**
    * Only a strictly greater priority counts, so equal priorities are not higher, and any layer
    * beats null.
    */
   public final boolean isHigherPriority(Layer other) {
      return other == null || this.priority > other.priority;
   }

   public final void setParent(ItemListener owner) {
      this.owner = owner;
      if(owner instanceof AlertType2) {
         ((AlertType2)owner).layer = this;
      }

   }

   public final void dispose() {
      if(this.owner != null) {
         this.owner.dispose();
      }

      if(this.parentStack != null) {
         this.parentStack.removeLayer(this);
      }

   }

   /**
    * Disposes only the listener, not the owner; remove requires parentStack to be set.
    */
   public void close(boolean remove) {
      if(this.listener != null) {
         this.listener.dispose();
      }

      if(remove) {
         this.parentStack.removeLayer(this);
      }

   }

   public abstract void apply(Object value);

   public boolean onKeyDown(int keyCode) {
      return true;
   }

   public boolean onKeyUp(int keyCode) {
      return true;
   }

   public boolean onKeyRepeat(int keyCode) {
      return true;
   }

   public boolean onPointerDown(int x, int y) {
      return true;
   }

   public boolean onPointerUp(int x, int y) {
      return true;
   }

   public boolean onPointerDrag(int x, int y) {
      return true;
   }
}
