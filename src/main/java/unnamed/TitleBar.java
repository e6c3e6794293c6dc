/*
 * Single shared title bar that draws a gradient background, the screen title on the left, a clock
 * text on the right and a coloured indicator strip at the right edge. Both texts are rendered into
 * a cached image that setCurrentText drops on change. TitleRefresher, first scheduled by the
 * constructor for one second after loading, keeps the clock text current. A pointer release soon
 * after a press gets its pressed state cleared before the release is handled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleBar extends TopBar {
   private static int barColor = 13684944;
   private static String currentText = "";
   public static DelayedTask refreshTask;
   public static TitleBar instance;
   private static long lastPointerTime;

   static {
      // The refresher is created before the instance because the constructor schedules it.
      refreshTask = new TitleRefresher();
      instance = new TitleBar("");
      lastPointerTime = 0L;
   }

   private TitleBar(String title) {
      super(title);
      refreshTask.schedule(1000L);
   }

   public static void setBarColor(int color) {
      if(barColor != color) {
         barColor = color;
         AppContext.instance.refresh();
      }

   }

   public static void setCurrentText(String text) {
      // text must not be null. Unchanged text keeps the cached image and skips the redraw.
      if(!text.equals(currentText)) {
         currentText = text;
         instance.cachedImage = null;
         AppContext.instance.refresh();
      }

   }

   public void paint(Graphics graphics, int offsetX, int offsetY) {
      // The indicator's width is a third of the bar height, e.g. 9 pixels for a 27-pixel bar, and
      // the text image leaves room for it.
      int indicatorWidth = this.height / 3;
      this.getHeight();
      GradientPainter.fillVerticalGradient(graphics, offsetX + this.x, offsetY + this.y, this.width, this.height - 2, TopBar.colorTopLight, TopBar.colorTopDark);
      graphics.setColor(TopBar.colorBottomLine);
      graphics.drawLine(offsetX + this.x, offsetY + this.y + this.height - 2, offsetX + this.x + this.width, offsetY + this.y + this.height - 2);
      graphics.setColor(TopBar.colorBottomShadow);
      graphics.drawLine(offsetX + this.x, offsetY + this.y + this.height - 1, offsetX + this.x + this.width, offsetY + this.y + this.height - 1);
      // title and right-aligned text are rendered once into a cached image
      if(this.cachedImage == null) {
         // The image is one text line plus a shadow pixel tall. Its background repeats the bar's
         // gradient shifted up by the padding, so it matches where the image is drawn.
         this.cachedImage = Image.createImage(this.width - Theme.padding * 2 - indicatorWidth, TextLayout.lineHeight + 1);
         Graphics cacheGraphics = this.cachedImage.getGraphics();
         GradientPainter.fillVerticalGradient(cacheGraphics, 0, -Theme.padding - 1, this.width, this.height - 2, TopBar.colorTopLight, TopBar.colorTopDark);
         cacheGraphics.setColor(TopBar.colorBottomLine);
         cacheGraphics.drawLine(0, this.height - 3 - Theme.padding, this.width, this.height - 3 - Theme.padding);
         cacheGraphics.setColor(TopBar.colorBottomShadow);
         cacheGraphics.drawLine(0, this.height - 2 - Theme.padding, this.width, this.height - 2 - Theme.padding);
         int textWidth = TextLayout.textWidth(currentText);
         // The title is cut to fit the space left of the right-aligned clock text.
         String titleText = TextLayout.fitPrefix(this.title, 0, this.cachedImage.getWidth() - textWidth - Theme.padding);
         cacheGraphics.setFont(Theme.defaultFont);
         cacheGraphics.setColor(TopBar.colorTextHighlight);
         // Each string is drawn one pixel right and down in the highlight colour, then in the text
         // colour on top, giving a shadow; anchor 20 is TOP|LEFT.
         cacheGraphics.drawString(titleText, 1, 1, 20);
         cacheGraphics.drawString(currentText, this.cachedImage.getWidth() - textWidth + 1, 1, 20);
         cacheGraphics.setColor(TopBar.colorText);
         cacheGraphics.drawString(titleText, 0, 0, 20);
         cacheGraphics.drawString(currentText, this.cachedImage.getWidth() - textWidth, 0, 20);
      }

      graphics.drawImage(this.cachedImage, offsetX + this.x + Theme.padding, offsetY + this.y + Theme.padding, 20);
      graphics.setColor(barColor);
      // The indicator is filled on every paint, so setBarColor needs only a refresh, not a cache
      // reset.
      graphics.fillRect(offsetX + this.x + this.width - indicatorWidth, offsetY + this.y, indicatorWidth, this.height);
   }

   public void releaseResources() {
      super.clearCache();
      this.setTitle(null);
   }

   public void pointerPressed(int pointerX, int pointerY) {
      super.pointerPressed(pointerX, pointerY);
      lastPointerTime = System.currentTimeMillis();
      // A press on the bar clears AppContext's pointerBlocked flag.
      AppContext.instance.pointerBlocked = false;
   }

   public void handlePointerUp(int pointerX, int pointerY, boolean cancelled) {
      // A release within 400 ms of the press, say at 250 ms, clears pressed before handleRelease
      // runs.
      if(System.currentTimeMillis() - lastPointerTime < 400L) {
         this.pressed = false;
      }

      super.handleRelease(pointerX, pointerY, cancelled);
   }
}
