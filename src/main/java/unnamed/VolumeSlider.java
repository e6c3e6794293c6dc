/*
 * Keeps an int value up to maxValue and paints it as a track whose filled part is value / maxValue
 * of the inner width, with the label and percentage drawn over it. The frame and fill style depend
 * first on focused, then on focusable. A focused slider uses a split gradient, an unfocused
 * focusable one a vertical gradient, and a non-focusable one a flat fill. setValue and setMaxValue
 * call invalidate; the key and pointer handlers change value without it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Horizontal slider from 0 to maxValue, with its label on the left and a percentage on the right.
 * LEFT and RIGHT step by one, and a tap sets the value from the pointer position.
 */
public class VolumeSlider extends FormItem {
   public String name;
   public String text;
   public int value;
   public int maxValue;
   public int x;
   public int y;
   public int width;
   public int height;
   public boolean focusable;
   public boolean focused;
   public Graphics graphics;
   /**
    * Rebuilt from value and maxValue at every paint.
    */
   private String percentText;
   public static int colorTrackLight;
   public static int colorTrackDark;
   public static int colorFrameTop;
   public static int colorFrameBottom;
   public static int colorInnerTop;
   public static int colorInnerBottom;
   public static int colorFillTop;
   public static int colorFillBottom;
   public static int colorEmpty;
   public static int colorLabel;
   public static int colorShadowText;
   public static int colorHighlightTop;
   public static int colorBorderTop;
   public static int colorBorderBottom;
   public static int colorStepStart;
   public static int colorStepMid;
   public static int colorStepEnd;
   public static int colorStepGlow;
   public static int colorFocusBorder;
   public static int colorFocusInner;

   public VolumeSlider(String text) {
      this.name = null;
      this.text = "";
      this.value = 0;
      this.maxValue = 100;
      this.x = 0;
      this.y = 0;
      this.width = 0;
      this.height = 0;
      this.focusable = false;
      this.focused = false;
      this.graphics = null;
      this.percentText = "";
      this.text = text;
   }

   public void paint(Graphics g) {
      if(this.focused) {
         g.setColor(colorBorderTop);
         g.drawRect(this.x + 2, this.y + 2, this.width - 4, this.height - 4);
         g.setColor(colorHighlightTop);
         g.drawLine(this.x + 2, this.y + 2, this.x + this.width - 2, this.y + 2);
         g.setColor(colorBorderBottom);
         g.drawLine(this.x + 3, this.y + this.height - 3, this.x + this.width - 3, this.y + this.height - 3);
         // The focused track fills the area inside the 3 px frame.
         GradientPainter.fillVerticalGradient(g, this.x + 3, this.y + 3, this.width - 6, this.height - 6, colorTrackLight, colorTrackDark);
         if(this.value > 0) {
            // The fill width scales with value, e.g. width 106, value 25, max 100: 100 * 25 / 100
            // = 25 px; a zero value draws no fill.
            GradientPainter.fillSplitGradient(g, this.x + 3, this.y + 3, (this.width - 6) * this.value / this.maxValue, this.height - 6, colorStepStart, colorStepMid, colorStepEnd, colorStepGlow, 70);
         }

         g.setColor(colorFocusBorder);
         g.drawRect(this.x, this.y, this.width, this.height);
         g.setColor(colorFocusInner);
         g.drawRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
      } else {
         g.setColor(colorFrameBottom);
         g.drawRect(this.x + 2, this.y + 2, this.width - 4, this.height - 4);
         g.setColor(colorFrameTop);
         g.drawLine(this.x + 2, this.y + 2, this.x + this.width - 2, this.y + 2);
         g.setColor(colorInnerTop);
         g.drawRect(this.x + 3, this.y + 3, this.width - 6, this.height - 6);
         g.setColor(colorInnerBottom);
         g.drawLine(this.x + 3, this.y + this.height - 3, this.x + this.width - 3, this.y + this.height - 3);
         // The unfocused track starts 4 px in, inside the inner frame, and is height - 7 tall.
         GradientPainter.fillVerticalGradient(g, this.x + 4, this.y + 4, this.width - 8, this.height - 8 + 1, colorTrackLight, colorTrackDark);
         if(this.value > 0) {
            if(this.focusable) {
               GradientPainter.fillVerticalGradient(g, this.x + 4, this.y + 4, (this.width - 8) * this.value / this.maxValue, this.height - 8 + 1, colorFillTop, colorFillBottom);
            } else {
               g.setColor(colorEmpty);
               // A non-focusable slider gets a flat fill one pixel wider than the gradient fill
               // would be.
               g.fillRect(this.x + 4, this.y + 4, (this.width - 8) * this.value / this.maxValue + 1, this.height - 8);
            }
         }
      }

      g.setFont(Theme.defaultFont);
      // Integer percentage rounded down, e.g. value 7 of 30 gives 700 / 30 = 23, shown as 23%.
      this.percentText = 100 * this.value / this.maxValue + "%";
      if(this.focusable) {
         g.setColor(colorShadowText);
         // A focusable slider first draws its label and percentage one pixel down-right in
         // colorShadowText, under the main text.
         g.drawString(this.text, this.x + 2 + Theme.padding + 1, this.y + this.height / 2 - TextLayout.lineHeight / 2 + 1, 20);
         g.drawString(this.percentText, this.x + this.width - 2 - Theme.padding - TextLayout.textWidth(this.percentText) + 1, this.y + this.height / 2 - TextLayout.lineHeight / 2 + 1, 20);
      }

      g.setColor(colorLabel);
      g.drawString(this.text, this.x + 2 + Theme.padding, this.y + this.height / 2 - TextLayout.lineHeight / 2, 20);
      // The percentage is right-aligned by subtracting its measured width from the right edge.
      g.drawString(this.percentText, this.x + this.width - 2 - Theme.padding - TextLayout.textWidth(this.percentText), this.y + this.height / 2 - TextLayout.lineHeight / 2, 20);
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void setSize(int width, int height) {
      this.width = width;
      // Height is taken as given here, but getHeight replaces it with the font-based height.
      this.height = height;
   }

   public void keyPressed(int keyCode) {
      // LEFT steps down and RIGHT steps up, never past 0 or maxValue.
      if(AppContext.translateKey(keyCode) == Canvas.LEFT) {
         if(this.value > 0) {
            --this.value;
         }
      } else if(AppContext.translateKey(keyCode) == Canvas.RIGHT && this.value < this.maxValue) {
         ++this.value;
      }

   }

   public boolean keyReleased(int keyCode) {
      return false;
   }

   public void keyRepeated(int keyCode) {
      // Holding a key repeats the one-step move.
      this.keyPressed(keyCode);
   }

   public void pointerPressed(int pointerX, int pointerY) {
   }

   public void pointerReleased(int pointerX, int pointerY, boolean cancelled) {
      // A cancelled release leaves the value as it was.
      if(cancelled) {
         return;
      }

      // maps the pointer position on the track to a value
      this.value = this.maxValue * (pointerX - 4) / (this.width - 8);
      // 4 is the track's left inset, matching x + 4 in paint; e.g. width 108, max 100, pointerX
      // 54: 100 * 50 / 100 = 50, and positions past either end are cut to 0 or maxValue.
      if(this.value > this.maxValue) {
         this.value = this.maxValue;
      } else if(this.value < 0) {
         this.value = 0;
      }

   }

   public void pointerDragged(int pointerX, int pointerY) {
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
      // One line plus padding on both sides plus 4 px of frame, e.g. 12 + 6 + 4 = 22.
      this.height = TextLayout.lineHeight + Theme.padding * 2 + 4;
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

   public int getValue() {
      return this.value;
   }

   public void setValue(int value) {
      // Values above maxValue are cut to it; lower values are stored as given.
      if(value > this.maxValue) {
         value = this.maxValue;
      }

      this.value = value;
      this.invalidate();
   }

   public void setMaxValue(int maxValue) {
      // Lowers the current value first so it never exceeds the new maximum.
      if(this.value > maxValue) {
         this.value = maxValue;
      }

      this.maxValue = maxValue;
      this.invalidate();
   }

   static {
      colorTrackLight = 16775167;
      colorTrackDark = 16776959;
      colorFrameTop = 12434109;
      colorFrameBottom = 11381421;
      colorInnerTop = 15197159;
      colorInnerBottom = 14078934;
      colorFillTop = 14078934;
      colorFillBottom = 11382445;
      colorEmpty = 14540253;
      colorLabel = 4342082;
      colorShadowText = 14606302;
      colorHighlightTop = 11907815;
      colorBorderTop = 10854094;
      colorBorderBottom = 13025015;
      colorStepStart = 14605303;
      colorStepMid = 11905775;
      colorStepEnd = 10854127;
      colorStepGlow = 11380463;
      colorFocusBorder = 12437503;
      colorFocusInner = 9214719;
   }
}
