/*
 * Paints a titled panel at y + offsetY, then clips to a text area below the separator and draws
 * only the lines that scrolling leaves visible. paint stores that area in textX, textY, textWidth
 * and textHeight, and pointerPressed tests taps against them, so a drag can start only after a
 * paint. Keys move scrollPos by one line height and drags move it by the pointer's travel;
 * clampScroll bounds both.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable text panel with a title, a separator and a clipped body. It draws an ARGB buffer of
 * colorShadow, built at its first paint at a size, when either alpha setting is on, and a flat fill
 * otherwise. Whoever shows it sets its lines, as it sets its title.
 */
public final class Overlay {
   public int x;
   public int y;
   public int width;
   public int height;
   public int offsetY;
   public int scrollPos;
   /**
    * Cached shadow pixels, width * height long, all set to colorShadow.
    */
   private int[] pixels;
   public String title;
   public String[] lines = new String[0];
   /**
    * Holds scrollPos + pointerY from a press inside the text area; the -1 set on release stops
    * onDrag from scrolling.
    */
   public int dragAnchor;
   public int textX;
   public int textY;
   public int textWidth;
   public int textHeight;
   public static int colorTitle;
   public static int colorLine;
   public static int colorShadow;
   public static int colorBackground;
   public static int colorDark;
   public static int colorLight;
   public static int alphaLevel;
   public static int margin;
   public static int inset;
   public static int lineGap;
   /**
    * Header and line heights are read from TextLayout when the panel is created.
    */
   private int headerHeight = TextLayout.lineHeight;
   private int lineHeight = TextLayout.lineHeight;

   public void paint(Graphics g) {
      if(Settings.disabledFlagTwo || Settings.disabledFlagOne) {
         // The buffer is rebuilt only when it is missing or its length no longer matches width *
         // height.
         if(this.pixels == null || this.pixels.length != this.width * this.height) {
            this.pixels = new int[this.width * this.height];
            for(int i = 0; i < this.pixels.length; ++i) {
               this.pixels[i] = colorShadow;
            }
         }
         // Passing true makes drawRGB honour the alpha byte of colorShadow.
         g.drawRGB(this.pixels, 0, this.width, this.x, this.y + this.offsetY, this.width, this.height, true);
      } else {
         g.setColor(colorBackground);
         g.fillRect(this.x, this.y + this.offsetY, this.width, this.height);
      }

      g.setColor(colorDark);
      // Separator made of a dark line with a light line just below it, indented two insets on each
      // side, under the title row.
      g.drawLine(this.x + inset * 2, this.y + inset + this.offsetY + this.headerHeight + Theme.padding * 2, this.x + this.width - inset * 2, this.y + this.offsetY + this.headerHeight + Theme.padding * 2 + inset);
      g.setColor(colorLight);
      g.drawLine(this.x + inset * 2, this.y + inset + this.offsetY + this.headerHeight + Theme.padding * 2 + 1, this.x + this.width - inset * 2, this.y + this.offsetY + this.headerHeight + Theme.padding * 2 + 1 + inset);
      g.setColor(colorTitle);
      g.setFont(Theme.defaultFont);
      g.drawString(this.title, this.x + inset + Theme.padding, this.y + inset + this.offsetY + Theme.padding, 20);
      g.setFont(Theme.defaultFont);
      this.textY = this.y + inset + this.offsetY + (this.headerHeight + Theme.padding * 2 + 1) + 2 + Theme.padding;
      this.textX = this.x + 2 + Theme.padding + inset;
      this.textWidth = this.width;
      // Runs from textY down to one padding and two insets above the panel bottom.
      this.textHeight = this.height - Theme.padding - inset * 2 - this.textY + this.y + this.offsetY;
      // The clip stays set on g after paint returns.
      g.setClip(this.textX, this.textY, this.textWidth, this.textHeight);
      g.setColor(colorLine);

      // only the lines inside the visible text area are drawn
      for(int line = this.scrollPos / (this.lineHeight + lineGap); line < Math.min(this.lines.length, (this.scrollPos + this.textHeight) / (this.lineHeight + lineGap) + 1); ++line) {
         g.drawString(this.lines[line], this.x + 2 + Theme.padding + inset, this.textY - this.scrollPos + line * (this.lineHeight + lineGap), 20);
      }

   }

   public void keyPressed(int keyCode) {
      if(AppContext.translateKey(keyCode) == Canvas.UP) {
         // UP and DOWN step by lineHeight alone, not by the full pitch that includes lineGap.
         this.scrollPos -= this.lineHeight;
         this.clampScroll();
      } else if(AppContext.translateKey(keyCode) == Canvas.DOWN) {
         this.scrollPos += this.lineHeight;
         this.clampScroll();
      }

   }

   public void keyRepeated(int keyCode) {
      this.keyPressed(keyCode);
   }

   public boolean consumesKey(int keyCode) {
      return false;
   }

   public void pointerPressed(int pointerX, int pointerY) {
      if(pointerX > this.textX && pointerX < this.textX + this.textWidth && pointerY > this.textY && pointerY < this.textY + this.textHeight) {
         this.dragAnchor = this.scrollPos + pointerY;
      }

   }

   public void pointerReleased(int pointerX, int pointerY) {
      this.dragAnchor = -1;
      this.clampScroll();
   }

   public boolean onDrag(int pointerX, int pointerY) {
      if(this.dragAnchor != -1) {
         // Dragging down moves the text down, e.g. scrollPos 40 and a press at 100 give anchor
         // 140, and a pointer at 120 gives scrollPos 20.
         this.scrollPos = this.dragAnchor - pointerY;
         return this.clampScroll();
      } else {
         return false;
      }
   }

   // keeps the scroll position within the text; returns false when it had to be corrected
   public boolean clampScroll() {
      if(this.scrollPos < 0) {
         this.scrollPos = 0;
         return false;
      } else if(this.scrollPos > this.lines.length * (this.lineHeight + lineGap) - (this.height - Theme.padding * 2 - inset * 2 - (this.headerHeight + Theme.padding * 2 + 1) - 2)) {
         // Text shorter than the area stays at the top.
         this.scrollPos = Math.max(0, this.lines.length * (this.lineHeight + lineGap) - (this.height - Theme.padding * 2 - inset * 2 - (this.headerHeight + Theme.padding * 2 + 1) - 2));
         return false;
      } else {
         return true;
      }
   }

   static {
      colorTitle = 14606302;
      colorLine = 16777215;
      colorShadow = -603321846;
      colorBackground = -14078935;
      colorDark = 0;
      colorLight = 3749945;
      alphaLevel = 128;
      margin = 16;
      inset = 3;
      lineGap = 2;
   }
}
