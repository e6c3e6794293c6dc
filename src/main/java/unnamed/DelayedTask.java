package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

/**
 * Task that runs once after a delay and can be scheduled again, also from its own run(). A new
 * schedule replaces a pending run, and cancelling an idle task does nothing. All tasks share one
 * timer thread of their own; while the host canvas is shown, run() is passed to the UI thread, so
 * it never races key and paint handling.
 */
public abstract class DelayedTask {
   /**
    * Created when the class loads; the timer's one thread serves every task.
    */
   private static Timer timer = new Timer();
   private final Object lock = new Object();
   private TimerTask pending = null;

   public abstract void run();

   /**
    * A delay of 0 or less runs the task as soon as possible.
    */
   public void schedule(long delayMs) {
      synchronized(this.lock) {
         // Cancelling first keeps at most one run pending per task.
         this.cancel();
         this.pending = new Tick();
         // Tasks due at once go straight to the UI thread's queue, which keeps their order; the
         // timer runs tasks due in the same millisecond in no fixed order.
         if(delayMs <= 0L && AppContext.instance != null && AppContext.instance.display != null) {
            this.fire(this.pending);
         } else {
            // Negative delays are clamped to 0, since Timer.schedule rejects them.
            timer.schedule(this.pending, delayMs > 0L?delayMs:0L);
         }
      }
   }

   public void cancel() {
      synchronized(this.lock) {
         if(this.pending != null) {
            // A tick already passed to callSerially is not stopped here; runIfPending drops it
            // because pending no longer matches it.
            this.pending.cancel();
            this.pending = null;
         }
      }
   }

   private void fire(final TimerTask tick) {
      Display display = AppContext.instance != null?AppContext.instance.display:null;
      if(display != null) {
         display.callSerially(new Runnable() {
            public void run() {
               DelayedTask.this.runIfPending(tick);
            }
         });
      } else {
         this.runIfPending(tick);
      }
   }

   // A run that was cancelled or replaced after its timer fired is dropped.
   private void runIfPending(TimerTask tick) {
      synchronized(this.lock) {
         if(this.pending != tick) {
            return;
         }

         // pending is cleared before run(), so run() can schedule the task again.
         this.pending = null;
      }

      try {
         // Runs outside the lock, so a long task does not hold up schedule and cancel on other
         // threads.
         this.run();
      } catch (Throwable e) {
         // A failing task must not stop the timer thread that every other task shares.
         e.printStackTrace();
      }
   }

   private class Tick extends TimerTask {
      public void run() {
         DelayedTask.this.fire(this);
      }
   }
}
