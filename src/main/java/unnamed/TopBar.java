/*
 * Paints a gradient header bar with two bottom lines and an embossed title, and reports a
 * completed tap to its CommandListener. The title is drawn into cachedImage at the first paint and
 * reused after that. setTitle and clearCache drop the image so the next paint rebuilds it. Until
 * then the image keeps the width it was built with.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TopBar {
   public String name;
   public static int colorTopLight;
   public static int colorTopDark;
   public static int colorBottomLine;
   public static int colorBottomShadow;
   public static int colorText;
   public static int colorTextHighlight;
   public int x;
   public int y;
   public int width;
   public int height;
   public String title;
   protected Image cachedImage;
   public boolean pressed;
   public CommandListener listener;

   public TopBar(String title) {
      this.name = null;
      this.x = 0;
      this.y = 0;
      this.width = 0;
      this.height = 0;
      this.cachedImage = null;
      this.pressed = false;
      this.listener = null;
      this.title = title;
   }

   public void paint(Graphics g, int offsetX, int offsetY) {
      // The height is recomputed from the font here, so a height given to setSize is overwritten
      // before drawing.
      this.getHeight();
      GradientPainter.fillVerticalGradient(g, offsetX + this.x, offsetY + this.y, this.width, this.height - 2, colorTopLight, colorTopDark);
      g.setColor(colorBottomLine);
      g.drawLine(offsetX + this.x, offsetY + this.y + this.height - 2, offsetX + this.x + this.width, offsetY + this.y + this.height - 2);
      g.setColor(colorBottomShadow);
      g.drawLine(offsetX + this.x, offsetY + this.y + this.height - 1, offsetX + this.x + this.width, offsetY + this.y + this.height - 1);
      // the title is rendered once into an image and reused until it changes
      if(this.cachedImage == null) {
         // Image.createImage rejects a zero width, so setSize must give a positive width before
         // the first paint.
         this.cachedImage = Image.createImage(this.width, TextLayout.lineHeight + 1);
         Graphics imageGraphics = this.cachedImage.getGraphics();
         // The image's backdrop repeats the bar gradient and bottom lines, shifted up by padding +
         // 1 to follow the bar behind the image.
         GradientPainter.fillVerticalGradient(imageGraphics, 0, -Theme.padding - 1, this.width, this.height - 2, colorTopLight, colorTopDark);
         imageGraphics.setColor(colorBottomLine);
         imageGraphics.drawLine(0, this.height - 3 - Theme.padding, this.width, this.height - 3 - Theme.padding);
         imageGraphics.setColor(colorBottomShadow);
         imageGraphics.drawLine(0, this.height - 2 - Theme.padding, this.width, this.height - 2 - Theme.padding);
         imageGraphics.setFont(Theme.defaultFont);
         imageGraphics.setColor(colorTextHighlight);
         // Drawing the title one pixel down-right in the highlight colour, then in colorText on
         // top, gives an embossed edge.
         imageGraphics.drawString(this.title, 1, 1, 20);
         imageGraphics.setColor(colorText);
         imageGraphics.drawString(this.title, 0, 0, 20);
      }

      g.drawImage(this.cachedImage, offsetX + this.x + Theme.padding, offsetY + this.y + Theme.padding, 20);
   }

   public void clearCache() {
      this.cachedImage = null;
      // Also clears pressed, so a pending tap is dropped.
      this.pressed = false;
   }

   public void setTitle(String title) {
      this.title = title;
      this.cachedImage = null;
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void setSize(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public void pointerPressed(int pointerX, int pointerY) {
      this.pressed = true;
   }

   public void handleRelease(int pointerX, int pointerY, boolean cancelled) {
      // Only a press followed by a release that is not cancelled notifies; consumesDrag never
      // clears pressed.
      if(this.pressed && !cancelled) {
         this.notifyListener();
      }

      this.pressed = false;
   }

   public boolean consumesDrag(int pointerX, int pointerY) {
      return false;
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
      // One text line, padding above and below, and the two bottom lines, e.g. 12 + 3 * 2 + 2 =
      // 20.
      this.height = TextLayout.lineHeight + Theme.padding * 2 + 2;
      return this.height;
   }

   public void setListener(CommandListener listener) {
      this.listener = listener;
   }

   public void notifyListener() {
      if(this.listener != null) {
         this.listener.onCommand(this);
      }

   }

   static {
      colorTopLight = 14606302;
      colorTopDark = 11907765;
      colorBottomLine = 13553614;
      colorBottomShadow = 10263196;
      colorText = 0;
      colorTextHighlight = 15198183;
   }
}
