/*
 * Holds a key code and an active flag; onEvent does nothing here.
 */
package unnamed;

public class KeyAction {
   public int keyCode;
   public boolean active;

   public void onEvent() {
   }
}
