/*
 * Shows a modal message screen with up to three soft keys and closes it when a key is pressed or
 * an optional timeout runs out. The main constructor builds a scrolling panel holding the text and
 * wires each labelled soft key to this screen. It then shows itself at once, so creating an
 * instance is enough to display it. A key press passes the source to the optional listener, then
 * returns to parentScreen or pops the stack slot.
 */
package unnamed;

public class AlertScreen extends StackScreen {
   public FormText bodyLabel;
   private CommandListener listener;
   public boolean keepOpen = false;

   /**
    * Only keys with a non-null label get this screen as their listener. A positive timeoutMs
    * starts the timeout, so 2000 returns to the parent after about two seconds. Zero or less keeps
    * the alert up until a key is pressed.
    */
   public AlertScreen(StackScreen parent, String title, String text, String leftLabel, String middleLabel, String rightLabel, int timeoutMs, CommandListener listener) {
      super(title);
      this.listener = listener;
      ScrollPanel panel = new ScrollPanel(this, false);
      this.setContent(panel);
      panel.addItem(this.bodyLabel = new FormText(text));
      this.inputBar.setLeftText(leftLabel);
      if(leftLabel != null) this.inputBar.leftItem.setListener(this);

      this.inputBar.setCenterText(middleLabel);
      if(middleLabel != null) this.inputBar.centerItem.setListener(this);

      this.inputBar.setRightText(rightLabel);
      if(rightLabel != null) this.inputBar.rightItem.setListener(this);

      if(timeoutMs > 0) this.showWithTimeout(parent, timeoutMs);
      else this.showOver(parent);
   }

   public AlertScreen(StackScreen parent, String title, String text, boolean withBack) {
      // withBack true gives a single left key labelled "Назад" and no timeout.
      this(parent, title, text, withBack?"Назад":null, 0);
   }

   public AlertScreen(StackScreen parent, String title, String text, String leftLabel, int timeoutMs) {
      this(parent, title, text, leftLabel, null, null, timeoutMs, null);
   }

   public AlertScreen(StackScreen parent, String title, String text, String leftLabel, String rightLabel, CommandListener listener) {
      this(parent, title, text, leftLabel, null, rightLabel, 0, listener);
   }

   /**
    * The listener hears about the button first. The alert then closes itself unless keepOpen is
    * set, in which case the listener must close it.
    */
   public void onCommand(Object source) {
      // keepOpen is read after the listener runs, so the listener can set it during this call to
      // keep the alert up.
      if(this.listener != null) this.listener.onCommand(source);
      if(!this.keepOpen) {
         if(this.parentScreen != null) {
            this.parentScreen.activate();
         } else {
            popScreen(this.stackIndex);
         }
      }

   }
}
