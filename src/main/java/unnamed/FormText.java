/*
 * Draws a wrapped text block with an optional icon and turns FIRE or an uninterrupted tap into a
 * listener notification. setSize wraps text into lines only when the width changes, and getHeight
 * derives the height from the line count, so width, lines and height move together. setText
 * rewraps only once a height exists. paint uses the shared static colours and skips lines that
 * fall outside the screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Multi-line label with an optional icon, background and text colour. FIRE or a completed tap
 * notifies the listener.
 */
public class FormText extends FormItem {
   public String name;
   public String text;
   /**
    * Wrapped rows of text; this stays empty until the first rewrap, which needs a width.
    */
   private String[] lines;
   public int x;
   public int y;
   public int width;
   public int height;
   public boolean focusable;
   public boolean focused;
   public boolean pressed;
   public boolean hasBackground;
   public Image icon;
   public Integer textColor;
   public static int colorText;
   public static int colorWhite;
   public static int colorSelected;
   public static int colorBackground;
   public static int colorFocusBorder;
   public static int colorFocusInner;
   public int lineGap;

   public FormText(String text) {
      this.name = null;
      this.text = "";
      this.lines = new String[0];
      this.x = 0;
      this.y = 0;
      this.width = 0;
      this.height = 0;
      this.focusable = false;
      this.focused = false;
      this.pressed = false;
      this.hasBackground = false;
      this.icon = null;
      this.textColor = null;
      this.lineGap = 2;
      this.text = text;
   }

   public void paint(Graphics g) {
      if(this.hasBackground) {
         g.setColor(colorWhite);
         g.fillRect(this.x, this.y, this.width + 1, this.height + 1);
      }

      if(this.focusable && this.focused) {
         g.setColor(colorFocusBorder);
         g.drawRect(this.x, this.y, this.width, this.height);
         g.setColor(colorFocusInner);
         g.drawRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
      }

      g.setFont(Theme.defaultFont);
      g.setColor(this.textColor == null?colorText:this.textColor.intValue());
      if(this.icon != null) {
         // Anchor 6 is LEFT | VCENTER, so the icon is centred on the item's mid-height.
         g.drawImage(this.icon, this.x + Theme.padding, this.y + this.height / 2, 6);
      }

      // Without an icon the text starts one padding below the top; with an icon the block is
      // centred, e.g. height 60, line height 12, gap 2 and 3 lines give 30 - 14 * 3 / 2 = 9.
      int textTop = this.icon == null?Theme.padding:this.height / 2 - (TextLayout.lineHeight + this.lineGap) * this.lines.length / 2;
      // skip the lines above and below the screen
      int firstLine;
      if(this.y + 2 + textTop >= 0) {
         firstLine = 0;
      } else {
         firstLine = -(this.y + 2 + textTop - this.lineGap) / (TextLayout.lineHeight + this.lineGap);
      }

      int lastLine;
      // Last line whose top is still above the bottom, e.g. height 320, y 280, textTop 4: (320 -
      // 280 - 2 - 4 - 1) / 14 = 2, then capped at the last index.
      if((lastLine = (AppContext.instance.height - this.y - 2 - textTop - 1) / (TextLayout.lineHeight + this.lineGap)) >= this.lines.length) {
         lastLine = this.lines.length - 1;
      }

      while(firstLine <= lastLine) {
         // The text moves right past the icon and one extra padding when there is an icon.
         g.drawString(this.lines[firstLine], this.x + Theme.padding + (this.icon != null?Theme.padding + this.icon.getWidth():0), this.y + 2 + textTop + firstLine * (TextLayout.lineHeight + this.lineGap), 20);
         ++firstLine;
      }

   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void setSize(int width, int height) {
      if(this.width != width) {
         this.width = width;
         // Only a width change rewraps; the height argument is ignored in favour of getHeight.
         this.rewrap();
      } else {
         this.width = width;
      }

      this.height = this.getHeight();
   }

   public void keyPressed(int keyCode) {
      if(AppContext.translateKey(keyCode) == Canvas.FIRE) {
         this.notifyListener();
      }

   }

   public boolean keyReleased(int keyCode) {
      return false;
   }

   public void keyRepeated(int keyCode) {
   }

   public void pointerPressed(int pointerX, int pointerY) {
      this.pressed = true;
   }

   public void pointerReleased(int pointerX, int pointerY, boolean cancelled) {
      if(this.pressed && !cancelled) {
         this.notifyListener();
      }

      this.pressed = false;
   }

   public void pointerDragged(int pointerX, int pointerY) {
      // A drag clears pressed, so the release that follows does not notify.
      this.pressed = false;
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
      // Takes the larger of icon plus padding and the text block, e.g. 3 lines, line height 12,
      // padding 3, gap 2: 12 + 6 + 4 + 2 * 14 = 50; an empty lines array gives 12 + 6 + 4 - 14 =
      // 8.
      this.height = Math.max(this.icon != null?Theme.padding * 2 + this.icon.getHeight():0, TextLayout.lineHeight + Theme.padding * 2 + 4 + (this.lines.length - 1) * (TextLayout.lineHeight + this.lineGap));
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
      // A zero height means setSize has not run yet; the first setSize that changes the width
      // wraps the new text anyway.
      if(this.height != 0) {
         this.rewrap();
         this.invalidate();
      }

   }

   public void rewrap() {
      // The wrap width leaves padding on both sides and, when there is an icon, the icon's width
      // plus one more padding.
      this.lines = TextLayout.wrapLines(this.text, this.width - Theme.padding * 2 - (this.icon != null?Theme.padding + this.icon.getWidth():0));
   }

   static {
      colorText = 5592405;
      colorWhite = 16777215;
      colorSelected = 11570160;
      colorBackground = 13881855;
      colorFocusBorder = 12437503;
      colorFocusInner = 9214719;
   }
}
