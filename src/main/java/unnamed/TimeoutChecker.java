/*
 * Scheduled task that closes screens whose timeout deadline has passed and reschedules itself for
 * the nearest remaining deadline. It reads StackScreen's shared arrays from the top slot down. An
 * expired screen returns to its parentScreen or is popped.
 */
package unnamed;

final class TimeoutChecker extends DelayedTask {
    public void run() {
      boolean found = false;
      long earliest = 0L;
      long now = System.currentTimeMillis();

      for(int index = 2; index >= 0; --index) {
         if(StackScreen.getTimeoutActive()[index] && StackScreen.getScreenStack()[index] != null) {
            if(now >= StackScreen.getTimeoutDeadlines()[index]) {
               StackScreen.getTimeoutActive()[index] = false;
               if(StackScreen.getScreenStack()[index].parentScreen != null) {
                  StackScreen.getScreenStack()[index].parentScreen.activate();
               } else {
                  StackScreen.popScreen(index);
               }
            } else if(found) {
               // Keeps the earliest deadline: with deadlines 5000 and 3000, 5000 - 3000 > 0, so
               // 3000 is kept.
               if(earliest - StackScreen.getTimeoutDeadlines()[index] > 0L) {
                  earliest = StackScreen.getTimeoutDeadlines()[index];
               }
            } else {
               found = true;
               earliest = StackScreen.getTimeoutDeadlines()[index];
            }
         }
      }

      // run again at the earliest pending deadline
      if(found) {
         // The delay is positive since only unexpired deadlines are kept. With no pending timeouts
         // nothing is scheduled, and the task stays idle until a timeout start runs it again.
         StackScreen.getTimeoutChecker().schedule(earliest - now);
      }

   }   
}
