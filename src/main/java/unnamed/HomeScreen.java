/*
 * Home container that starts the shared title-refresh task the first time it is painted and stops
 * it when hidden, so the elapsed-time title only updates while this screen is visible.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class HomeScreen extends StackScreen {
   private final MainScreen owner;

   HomeScreen(MainScreen owner, String title) {
      super(title);
      this.owner = owner;
   }

   public void paint(Graphics graphics, int x, int y) {
      super.paint(graphics, x, y);
      // A task is made only if none exists, and it runs at once only while the status timer is on.
      if(MainScreen.getTimer() == null) {
         MainScreen.setTimer(new RefreshTask(this));
         if(MainScreen.isTimerRunning()) {
            MainScreen.getTimer().schedule(0L);
         }
      }

   }

   public void onHide() {
      super.onHide();
      // Cancelling and clearing the task lets the next paint create a fresh one.
      if(MainScreen.getTimer() == null) {
         return;
      } else {
         MainScreen.getTimer().cancel();
         MainScreen.setTimer(null);
      }
   }
}
