/*
 * Base screen that keeps up to three screens in a static slot stack and shows the topmost one
 * through AppContext, with parent-based back navigation and timed auto-close. Each screen claims
 * the slot given by stackIndex when activated. popScreen clears a slot and, if it was the top,
 * shows the nearest lower one. Timeout flags and deadlines live in arrays parallel to the stack
 * that TimeoutChecker scans. Input is ignored until the first paint after showing, plus
 * inputLockMs if set, and holding the 0 key runs the attack signal countdown in the shared title
 * bar.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class StackScreen extends ComposedScreen implements CommandListener {
   /**
    * While false, holding 0 has no special effect.
    */
   public static boolean attackEnabled = false;
   private static boolean attackStarted = false;
   private static boolean attackTriggered = false;
   private static long attackStartTime;
   private static StackScreen[] screenStack;
   private static boolean[] timeoutActive;
   private static long[] timeoutDeadlines;
   /**
    * Index of the highest occupied slot; activate displays only screens at or above it.
    */
   private static int stackTop = 0;
   private String title;
   public StackScreen parentScreen;
   public int stackIndex = 0;
   /**
    * Milliseconds of ignored input after the first paint following a show; zero or less means no
    * lock.
    */
   public int inputLockMs = 0;
   private long lastPaintTime;
   private boolean justShown = false;
   private static DelayedTask timeoutChecker;


   static {
      screenStack = new StackScreen[3];
      timeoutActive = new boolean[3];
      timeoutDeadlines = new long[3];

      for(int i = 0; i < 3; i = i + 1) {
         screenStack[i] = null;
         timeoutActive[i] = false;
      }

      timeoutChecker = new TimeoutChecker();
   }

   public StackScreen(String title) {
      super(AppContext.instance);
      this.title = title;
      this.setTopBar(TitleBar.instance);
      this.setInputBar(new InputBar(AppContext.instance));
      this.inputBar.setLeftText("Назад");
      this.inputBar.leftItem.setListener(this);
   }

   public void setTitle(String title) {
      // The title bar is the shared TitleBar.instance, so it is updated only when this screen is
      // current; otherwise activate applies the stored title later.
      this.title = title;
      if(this.equals(AppContext.instance.currentScreen)) {
         this.topBar.setTitle(this.title);
      }

   }

   public void showWithTimeout(StackScreen parent, long timeoutMs) {
      this.parentScreen = parent;
      this.activate();
      // The flag and deadline are set after activate, which clears the flag for this slot. Running
      // the checker now reschedules it for the earliest deadline, for example 2000 ms from now.
      timeoutActive[this.stackIndex] = true;
      timeoutDeadlines[this.stackIndex] = System.currentTimeMillis() + timeoutMs;
      timeoutChecker.run();
   }

   public void showOver(StackScreen parent) {
      this.parentScreen = parent;
      this.activate();
   }

   /**
    * Like showWithTimeout but keeps the current parentScreen.
    */
   public void startTimeout(long timeoutMs) {
      this.activate();
      timeoutActive[this.stackIndex] = true;
      timeoutDeadlines[this.stackIndex] = System.currentTimeMillis() + timeoutMs;
      timeoutChecker.run();
   }

   public void activate() {
      this.topBar.setTitle(this.title);
      // Writes its title to the shared bar and claims its slot, but a screen below stackTop is not
      // displayed until popScreen reaches it.
      screenStack[this.stackIndex] = this;
      timeoutActive[this.stackIndex] = false;
      if(this.stackIndex >= stackTop) {
         stackTop = this.stackIndex;
         AppContext.instance.show(this);
         this.justShown = true;
      }
   }

   public static void popScreen(int index) {
      // popScreen never clears slot 0, so the bottom screen stays. Clearing a slot below the top
      // leaves the display unchanged.
      if(stackTop == 0 || index == 0) {         
         return;
      }

      screenStack[index] = null;
      if(index != stackTop) {
         return;
      }

      --stackTop;

      // show the nearest remaining screen below the removed one
      while(stackTop >= 0) {
         StackScreen screen;
         if((screen = screenStack[stackTop]) != null) {
            screen.topBar.setTitle(screen.title);
            AppContext.instance.show(screen);
            screen.justShown = true;
            break;
         }

         // With slots 0 and 2 filled and index 2 popped, stackTop drops to 1, finds that slot
         // empty, then shows slot 0.
         --stackTop;
      }

   }

   /**
    * True when the screen is the one in the slot or is reachable through its parentScreen links.
    * A parentScreen cycle would loop forever.
    */
   public static boolean isInChain(StackScreen screen, int index) {
      if(screen == null) {
         return false;
      } else {
         for(StackScreen current = getScreen(index); current != null; current = current.parentScreen) {
            if(current.equals(screen)) {
               return true;
            }
         }

         return false;
      }
   }

   public static StackScreen getScreen(int index) {
      return screenStack[index];
   }

   public void paint(Graphics graphics, int offsetX, int offsetY) {
      super.paint(graphics, offsetX, offsetY);
      if(this.justShown) {
         // The paint time starts the input lock only when a lock is set. Clearing justShown after
         // this first paint is what lets isInputAllowed accept input.
         if(this.inputLockMs > 0) {
            this.lastPaintTime = System.currentTimeMillis();
         }

         this.justShown = false;
      }

   }

   protected void keyPressed(int keyCode) {
      if(this.isInputAllowed())
         super.keyPressed(keyCode);
   }

   protected void keyRepeated(int keyCode) {
      if(this.isInputAllowed())
         super.keyRepeated(keyCode);

      // holding the '0' key for three seconds sends the attack signal
      if (keyCode == Canvas.KEY_NUM0) {
        if(attackEnabled)
        {
          // The first repeat only records the start time. Later repeats show the whole seconds
          // left, rounded up: at 1200 ms elapsed, (3000-1200+1000)/1000 gives 2. The signal is
          // queued once, after more than 3000 ms, and this check runs even while input is locked.
          if (!attackStarted) {
              attackStarted = true;
              attackStartTime = System.currentTimeMillis();
          }
          else {
            long elapsedTime = System.currentTimeMillis() - attackStartTime;           
            if (elapsedTime > 3000) {
               if (!attackTriggered) {
                  attackTriggered = true;
                  TaxiClientThread.enqueueCode(3);            
                  topBar.setTitle("Атака!");
               }
            }
            else {
              long left = (3000 - elapsedTime + 1000) / 1000;
              topBar.setTitle("Атака:" + left + " сек.");
            }
          }
        }
      }
   }

   protected boolean handleKeyUp(int keyCode) {
      boolean result = false;
      
      if(this.isInputAllowed()) result = super.handleKeyUp(keyCode);

      if (keyCode == Canvas.KEY_NUM0) {
        if(!attackTriggered) {
           topBar.setTitle(title);
        }
        // Releasing 0 after a countdown began reports the key as handled and resets both flags, so
        // the next hold starts over. The title is restored only if the signal was not sent;
        // otherwise "Атака!" stays up.
        result |= (attackStarted || attackTriggered);
        attackStarted = false;
        attackTriggered = false;
      }
      return result;
   }

   protected void pointerPressed(int pointerX, int pointerY) {
      if(this.isInputAllowed())
         super.pointerPressed(pointerX, pointerY);

   }

   protected boolean pointerDragged(int pointerX, int pointerY) {
      // While input is locked a drag is reported as handled, so it goes no further.
      return !this.isInputAllowed()?true:super.pointerDragged(pointerX, pointerY);
   }

   protected void handlePointerUp(int pointerX, int pointerY, boolean cancelled) {
      if(this.isInputAllowed())
         super.handlePointerUp(pointerX, pointerY, cancelled);

   }

   private boolean isInputAllowed() {
      // With inputLockMs 500, a key 300 ms after the first paint is dropped and one at 600 ms
      // passes.
      return !this.justShown && (this.inputLockMs <= 0 || System.currentTimeMillis() - this.lastPaintTime >= this.inputLockMs);
   }

   public static ChoiceGroup createItemGroup(String[] labels, CommandListener listener, ScrollPanel panel) {
      // Each choice is added both to the returned group and to the panel, focusable and wired to
      // the listener.
      ChoiceGroup group = new ChoiceGroup();

      for(int i = 0; i < labels.length; ++i) {
         ChoiceItem item = new ChoiceItem(labels[i], false);
         item.setFocusable(true);
         item.setListener(listener);
         group.add(item);
         panel.addItem(item);
      }

      return group;
   }

   /**
    * These helpers create a focusable widget, append it to the panel and return it for the caller
    * to keep.
    */
   public static InputField createInputField(String label, String text, ScrollPanel panel) {
      InputField field = new InputField(text);
      field.title = label;
      field.setFocusable(true);
      panel.addItem(field);
      return field;
   }

   public static FormText createLabel(String text, ScrollPanel panel) {
      FormText label = new FormText(text);
      label.setFocusable(true);
      panel.addItem(label);
      return label;
   }

   public static CheckBox createToggle(String text, ScrollPanel panel) {
      CheckBox toggle = new CheckBox(text, false);
      toggle.setFocusable(true);
      panel.addItem(toggle);
      return toggle;
   }

   public static Button createButton(String text, ScrollPanel panel, CommandListener listener) {
      Button button = new Button(text);
      button.setFocusable(true);
      button.setListener(listener);
      panel.addItem(button);
      return button;
   }

   public void onCommand(Object source) {
      // Back goes to parentScreen if one is set. Otherwise it pops this screen's own slot.
      if(this.inputBar.leftItem.equals(source)) {
         if(this.parentScreen != null) {
            this.parentScreen.activate();
         } else {
            popScreen(this.stackIndex);
         }
      }

   }
   
   /**
    * Package access for TimeoutChecker, which reads and changes these arrays in place.
    */
   static boolean[] getTimeoutActive() {
        return timeoutActive;
   }
    
   static StackScreen[] getScreenStack() {
        return screenStack;
   }
    
   static long[] getTimeoutDeadlines() {
        return timeoutDeadlines;
   }
    
   static DelayedTask getTimeoutChecker() {
        return timeoutChecker;
   }    
}
