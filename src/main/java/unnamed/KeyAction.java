package unnamed;

public class KeyAction {
   public int index;
   public boolean active;

   /**
    * Does nothing here; subclasses may override it.
    */
   public void onEvent() {
   }
}
