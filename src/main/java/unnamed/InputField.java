/*
 * Holds text, title, size limit and constraints for the app's input screen and paints the text
 * wrapped inside a two-pixel frame. Lines come from rewrap, which setText runs and which setSize
 * runs when the width changes. getHeight derives the height from those lines. For the mask to
 * show, constraints must be set before those calls.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Text field that shows its wrapped text in a framed box. It opens the app's input screen on
 * FIRE or on a tap.
 */
public class InputField extends FormItem {
   public String name;
   public String text;
   public String title;
   public int maxSize;
   public int constraints;
   /**
    * Wrapped rows, or the single mask row for password fields.
    */
   private String[] lines;
   public int x;
   public int y;
   public int width;
   public int height;
   public boolean focusable;
   public boolean focused;
   public boolean enabled;
   public Graphics graphics;
   /**
    * Any drag between press and release sets this, and it blocks the submit on release.
    */
   private boolean dragged;
   public static int colorText;
   public static int colorWhite;
   public static int colorBorder;
   public static int colorFocusFill;
   public static int colorFill;
   public static int colorFocusBorder;
   public static int colorFocusInner;
   public int lineGap;
   public boolean clearOnSubmit;

   public InputField(String text) {
      this.name = null;
      this.text = "";
      this.title = "";
      // Character limit passed to showInput; it is 1024 unless setMaxSize changes it.
      this.maxSize = 1024;
      this.constraints = 0;
      this.lines = new String[0];
      this.x = 0;
      this.y = 0;
      this.width = 0;
      this.height = 0;
      this.focusable = false;
      this.focused = false;
      this.enabled = false;
      this.graphics = null;
      this.dragged = false;
      this.lineGap = 2;
      this.clearOnSubmit = false;
      this.text = text;
   }

   public void paint(Graphics g) {
      g.setColor(colorBorder);
      g.drawRect(this.x + 2, this.y + 2, this.width - 4, this.height - 4);
      // The fill colour follows focusable, not focused; focus only adds the outer double frame.
      g.setColor(this.focusable?colorFocusFill:colorFill);
      g.fillRect(this.x + 3, this.y + 3, this.width - 5, this.height - 5);
      if(this.focusable && this.focused) {
         g.setColor(colorFocusBorder);
         g.drawRect(this.x, this.y, this.width, this.height);
         g.setColor(colorFocusInner);
         g.drawRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
      }

      g.setFont(Theme.defaultFont);
      g.setColor(colorText);

      for(int line = 0; line < this.lines.length; ++line) {
         // Text sits the 2 px frame plus one padding in from the top-left, with one line pitch per
         // row.
         g.drawString(this.lines[line], this.x + 2 + Theme.padding, this.y + 2 + Theme.padding + line * (TextLayout.lineHeight + this.lineGap), 20);
      }

   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void setSize(int width, int height) {
      if(this.width != width) {
         this.width = width;
         // Only a width change rewraps; the height argument is ignored and recomputed from the
         // lines.
         this.rewrap();
      } else {
         this.width = width;
      }

      this.height = this.getHeight();
   }

   public void keyPressed(int keyCode) {
      if(AppContext.translateKey(keyCode) == Canvas.FIRE) {
         this.submit();
      }

   }

   public boolean keyReleased(int keyCode) {
      return false;
   }

   public void submit() {
      // With clearOnSubmit the input screen starts empty instead of with the current text; submit
      // itself never changes text, and the listener is called as soon as the screen is requested.
      AppContext.instance.showInput(this.constraints, this.maxSize, this.title, this.clearOnSubmit?"":this.text);
      AppContext.instance.setInputField(this);
      AppContext.instance.refresh();
      this.notifyListener();
   }

   public void keyRepeated(int keyCode) {
   }

   public void pointerPressed(int pointerX, int pointerY) {
      this.dragged = false;
   }

   public void pointerReleased(int pointerX, int pointerY, boolean cancelled) {
      if(!this.dragged && !cancelled) {
         this.submit();
      }

   }

   public void pointerDragged(int pointerX, int pointerY) {
      this.dragged = true;
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      int lineCount = this.lines.length;
      // Empty text still takes one line, e.g. line height 12, padding 3: 12 + 6 + 4 = 22.
      if(lineCount <= 0) {
         lineCount = 1;
      }

      this.height = TextLayout.lineHeight + Theme.padding * 2 + 4 + (lineCount - 1) * (TextLayout.lineHeight + this.lineGap);
      return this.height;
   }

   public void setFocusable(boolean focusable) {
      this.focusable = focusable;
      this.invalidate();
   }

   public boolean isFocusable() {
      return this.focusable;
   }

   public void setFocused(boolean focused) {
      this.focused = focused;
   }

   public boolean isFocused() {
      return this.focused;
   }

   public final void setText(String text) {
      this.text = text;
      // Unlike the wrap on a width change, this runs on every call, so new text is wrapped at the
      // current width.
      this.rewrap();
      this.invalidate();
   }

   public void rewrap() {
      // password fields show a mask instead of their text
      if((this.constraints & TextField.PASSWORD) == 0) {
         // The wrap width is the width minus frame and padding on each side, e.g. 100 - (3 + 2) *
         // 2 = 90.
         this.lines = TextLayout.wrapLines(this.text, this.width - (Theme.padding + 2) * 2);
      } else {
         this.lines = new String[]{"*****"};
      }

   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setMaxSize(int maxSize) {
      this.maxSize = maxSize;
   }

   public void setConstraints(int constraints) {
      // This does not rewrap, so the mask appears or goes away only on the next setText or width
      // change.
      this.constraints = constraints;
   }

   public String getText() {
      return this.text;
   }

   static {
      colorText = 5592405;
      colorWhite = 16777215;
      colorBorder = 13944301;
      colorFocusFill = 16119295;
      colorFill = 15658734;
      colorFocusBorder = 12437503;
      colorFocusInner = 9214719;
   }
}
