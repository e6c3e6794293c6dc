package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas that hosts the current ComposedScreen: it paints it with its overlay, routes
 * key and pointer events to it, and shows the system text box that edits an InputField.
 */
public class AppContext extends GameCanvas implements javax.microedition.lcdui.CommandListener {
   public static AppContext instance;
   public int width;
   public int height;
   public ComposedScreen currentScreen = null;
   /**
    * Wide (touch) scroll bars.
    */
   public boolean wideScrollBars;
   /**
    * Keyboard highlight mode: a tap on a list row only selects it.
    */
   public boolean highlightOn;
   /**
    * Reported to the screen as a cancelled release.
    */
   public boolean pointerBlocked = false;
   public boolean overlayActive = false;
   public boolean popupActive = false;
   public boolean transitionActive = false;
   Display display = null;
   private MIDlet midlet;
   private TextBox inputBox = null;
   private InputField inputField = null;
   private javax.microedition.lcdui.Command okCommand = new javax.microedition.lcdui.Command("Ок", javax.microedition.lcdui.Command.OK, 1);
   private javax.microedition.lcdui.Command backCommand = new javax.microedition.lcdui.Command("Назад", javax.microedition.lcdui.Command.BACK, 1);
   private int dirtyX;
   private int dirtyY;
   private int dirtyRight;
   private int dirtyBottom;
   private boolean dirty = false;
   /**
    * The screens that got the last key press and pointer press: a release goes to the screen that
    * got its press, so the state that the press set is cleared even when it showed another screen.
    */
   private ComposedScreen keyScreen = null;
   private ComposedScreen pointerScreen = null;

   public AppContext(MIDlet midlet) {
      super(false);
      this.midlet = midlet;
      // Devices with a pointer get wide scroll bars, and only devices without one start in
      // highlight mode.
      this.wideScrollBars = this.hasPointerEvents();
      this.highlightOn = !this.wideScrollBars;
      // The size is read again in start() and paint(), because full-screen mode changes it.
      this.width = this.getWidth();
      this.height = this.getHeight();
      instance = this;
   }

   /**
    * Makes the canvas current in full-screen mode; the first screen is shown later by the client
    * thread.
    */
   public void start() {
      this.setFullScreenMode(true);
      KeyMapper.init(this);
      // Until display is set, DelayedTask runs tasks on its timer thread instead of the UI thread.
      this.display = Display.getDisplay(this.midlet);
      this.display.setCurrent(this);
      this.width = this.getWidth();
      this.height = this.getHeight();
      // Shadow strips are drawn from this buffer; no strip is longer than the screen.
      GradientPainter.rgbBuffer = new int[Math.max(this.width, this.height) + 1];
   }

   /**
    * Canvas game actions UP 1, DOWN 6, LEFT 2, RIGHT 5, FIRE 8; 1000001 and 1000002 for the left
    * and right soft keys, 1000003 for back, 1000004 for clear; 0 for digits and unknown keys.
    */
   public static int translateKey(int keyCode) {
      switch(KeyMapper.mapKeyCode(keyCode)) {
      case 1:
         return UP;
      case 2:
         return DOWN;
      case 3:
         return LEFT;
      case 4:
         return RIGHT;
      case 5:
         return FIRE;
      case 6:
         return 1000001;
      case 7:
         return 1000002;
      // Mapper code 8 gives clear (1000004) and 9 gives back (1000003), so these two swap order
      // here.
      case 8:
         return 1000004;
      case 9:
         return 1000003;
      default:
         return 0;
      }
   }

   public void show(ComposedScreen screen) {
      ComposedScreen previous = this.currentScreen;
      this.currentScreen = screen;
      // Showing the screen that is already current does not call onHide.
      if(previous != null && previous != screen) {
         previous.onHide();
      }

      screen.painted = false;
      this.refresh();
   }

   public void refresh() {
      this.repaint();
   }

   public void paint(Graphics g) {
      this.width = this.getWidth();
      this.height = this.getHeight();
      ComposedScreen screen = this.currentScreen;
      // With no screen yet, the canvas is cleared to white.
      if(screen == null) {
         g.setColor(16777215);
         g.fillRect(0, 0, this.width, this.height);
         return;
      }

      screen.paint(g);
      if(screen.overlay != null) {
         // The overlay gets the whole canvas, whatever clip the screen's own painting left.
         g.setClip(0, 0, this.width, this.height);
         screen.overlay.paint(g);
      }
   }

   protected void sizeChanged(int w, int h) {
      this.width = w;
      this.height = h;
      this.refresh();
   }

   protected void keyPressed(int keyCode) {
      if(this.currentScreen != null) {
         this.keyScreen = this.currentScreen;
         this.currentScreen.keyPressed(keyCode);
         this.refresh();
      }
   }

   protected void keyReleased(int keyCode) {
      if(this.keyScreen != null) {
         this.keyScreen.handleKeyUp(keyCode);
         this.refresh();
      }
   }

   protected void keyRepeated(int keyCode) {
      if(this.currentScreen != null) {
         // Repeats and drags go to the current screen, not to the screen that got the press.
         this.currentScreen.keyRepeated(keyCode);
         this.refresh();
      }
   }

   protected void pointerPressed(int x, int y) {
      if(this.currentScreen != null) {
         this.pointerScreen = this.currentScreen;
         this.currentScreen.pointerPressed(x, y);
         this.refresh();
      }
   }

   protected void pointerDragged(int x, int y) {
      if(this.currentScreen != null) {
         this.currentScreen.pointerDragged(x, y);
         this.refresh();
      }
   }

   protected void pointerReleased(int x, int y) {
      if(this.pointerScreen != null) {
         this.pointerScreen.handlePointerUp(x, y, this.pointerBlocked);
         this.refresh();
      }
   }

   /**
    * Opens the system text box; OK writes its text to the field given by setInputField, and both
    * commands return to this canvas.
    */
   public void showInput(int constraints, int maxSize, String title, String text) {
      // The box is created empty and filled afterwards, so text that the constraints or size
      // refuse cannot make the constructor throw.
      this.inputBox = new TextBox(title, null, maxSize, constraints);
      try {
         this.inputBox.setString(text);
      } catch (IllegalArgumentException e) {
         // Text that the constraints or the size refuse opens as an empty box.
      }

      this.inputBox.addCommand(this.okCommand);
      this.inputBox.addCommand(this.backCommand);
      this.inputBox.setCommandListener(this);
      this.display.setCurrent(this.inputBox);
   }

   public void setInputField(InputField field) {
      this.inputField = field;
   }

   public void commandAction(javax.microedition.lcdui.Command command, Displayable displayable) {
      // Back, or OK with no field set, leaves the field unchanged.
      if(command == this.okCommand && this.inputField != null) {
         this.inputField.setText(this.inputBox.getString());
      }

      // Both references are dropped after either command, so the field must be set again before
      // the next showInput.
      this.inputBox = null;
      this.inputField = null;
      this.display.setCurrent(this);
      this.refresh();
   }

   /**
    * Queues the part of the smile's rectangle that lies inside its panel for the next
    * redrawRegions.
    */
   public void repaintSmile(int x, int y, int w, int h, SmileAnimator animator, int clipX, int clipY, int clipW, int clipH) {
      // Intersection of the smile and the panel clip: x 10 and w 20 in a clip from 0 to 25 give 10
      // to 25.
      int left = Math.max(x, clipX);
      int top = Math.max(y, clipY);
      int right = Math.min(x + w, clipX + clipW);
      int bottom = Math.min(y + h, clipY + clipH);
      // Nothing is queued when the smile lies wholly outside the clip.
      if(left >= right || top >= bottom) {
         return;
      }

      // The lock pairs with redrawRegions, so a region queued meanwhile is neither lost nor
      // half-merged.
      synchronized(this) {
         if(this.dirty) {
            // Further regions grow one bounding rectangle: 0,0-10,10 and 20,20-30,30 become
            // 0,0-30,30.
            this.dirtyX = Math.min(this.dirtyX, left);
            this.dirtyY = Math.min(this.dirtyY, top);
            this.dirtyRight = Math.max(this.dirtyRight, right);
            this.dirtyBottom = Math.max(this.dirtyBottom, bottom);
         } else {
            this.dirtyX = left;
            this.dirtyY = top;
            this.dirtyRight = right;
            this.dirtyBottom = bottom;
            this.dirty = true;
         }
      }
   }

   /**
    * Repaints the queued region; painting the rows advances their frames.
    */
   public void redrawRegions(int count) {
      synchronized(this) {
         if(!this.dirty) {
            return;
         }

         // Cleared before the repaint, so regions queued after this call start a new rectangle.
         this.dirty = false;
         this.repaint(this.dirtyX, this.dirtyY, this.dirtyRight - this.dirtyX, this.dirtyBottom - this.dirtyY);
      }
   }
}
