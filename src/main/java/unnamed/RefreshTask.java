/*
 * Task that redraws the main title and reschedules itself every 250 ms while the status timer
 * runs.
 */
package unnamed;

class RefreshTask extends DelayedTask {
   private final HomeScreen screen;

   RefreshTask(HomeScreen screen) {
      this.screen = screen;
   }

   public void run() {
      MainScreen.refreshTitle();
      // The null check stops rescheduling once HomeScreen.onHide has cleared the task.
      if(MainScreen.isTimerRunning() && MainScreen.getTimer() != null) {
         MainScreen.getTimer().schedule(250L);
      }

   }
}
